package res;

import com.syrovia.ycjqgl.R;

/**
 * Colour ids of the print progress dialogs and the printer list rows. The values are taken from R.
 */
public final class Colors {
    public static final int iOS_dark_color = R.color.iOS_dark_color;
    public static final int iOS_gray_color = R.color.iOS_gray_color;
    public static final int iOS_image_red = R.color.iOS_image_red;
    public static final int iOS_listValueColor = R.color.iOS_listValueColor;
    public static final int printer_error_color = R.color.printer_error_color;
}
