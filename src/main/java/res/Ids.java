package res;

import com.syrovia.ycjqgl.R;

/**
 * View ids of the print progress dialog and the printer list rows. The values are taken from R.
 */
public final class Ids {
    public static final int message = R.id.message;
    public static final int negativeButton = R.id.negativeButton;
    public static final int positiveButton = R.id.positiveButton;
    public static final int printer_detail = R.id.printer_detail;
    public static final int printer_disconnect = R.id.printer_disconnect;
    public static final int printer_name = R.id.printer_name;
    public static final int printer_signal = R.id.printer_signal;
    public static final int printer_status = R.id.printer_status;
    public static final int printer_type = R.id.printer_type;
    public static final int printProgress = R.id.printProgress;
    public static final int progressBar = R.id.progressBar;
    public static final int progressLayout = R.id.progressLayout;
}
