package res;

import com.syrovia.ycjqgl.R;

/**
 * Styles of the printer layer's dialogs. The values are taken from R.
 */
public final class Styles {
    public static final int DzPrintProgressDialog = R.style.DzPrintProgressDialog;
}
