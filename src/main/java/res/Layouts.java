package res;

import com.syrovia.ycjqgl.R;

/**
 * Layouts of the print progress dialog and the printer list rows. The values are taken from R.
 */
public final class Layouts {
    public static final int dialog_print_progress = R.layout.dialog_print_progress;
    public static final int listitem_printer_connected = R.layout.listitem_printer_connected;
    public static final int listitem_printer_device = R.layout.listitem_printer_device;
}
