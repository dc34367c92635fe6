package resources;

import com.syrovia.ycjqgl.R;

/**
 * Colour ids of the label editor's settings (LabelParam). The values are taken from R.
 */
public final class ColorResourceIds {
    public static final int DZ_SYSTEM_LINE_COLOR = R.color.DZ_SYSTEM_LINE_COLOR;
    public static final int cell_background_selected = R.color.cell_background_selected;
    public static final int iOS_positiveButtonColor = R.color.iOS_positiveButtonColor;
}
