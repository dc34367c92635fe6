package printerres;

import com.syrovia.ycjqgl.R;

/**
 * String ids of the printer connection started from a scanned printer code (ScanManger). The values are taken from R.
 */
public final class PrinterStrings {
    public static final int dzp_message_printer_connect_failed = R.string.dzp_message_printer_connect_failed;
    public static final int dzp_printer_state_connecting = R.string.dzp_printer_state_connecting;
}
