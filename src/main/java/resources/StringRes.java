/*
 * Twelve R.string ids are copied into static final int fields, so callers reach the printer
 * messages through this class. Each field only reads R.string, so a renamed or removed resource
 * fails to compile here rather than at each caller.
 */
package resources;

import com.syrovia.ycjqgl.R;

/**
 * String ids of the printer connection messages of DzPrinterManager. The values are taken from R.
 */
public final class StringRes {
    public static final int dzp_message_printer_connect_failed = R.string.dzp_message_printer_connect_failed;
    /**
     * Each field is an independent resource id: the connected, connecting and disconnected texts
     * have no order or numeric relation that code could rely on.
     */
    public static final int dzp_printer_state_connected = R.string.dzp_printer_state_connected;
    public static final int dzp_printer_state_connecting = R.string.dzp_printer_state_connecting;
    public static final int dzp_printer_state_disconnected = R.string.dzp_printer_state_disconnected;
    public static final int dzp_printer_wrong_area_tip_content = R.string.dzp_printer_wrong_area_tip_content;
    public static final int dzp_progress_info_bonded = R.string.dzp_progress_info_bonded;
    public static final int dzp_progress_info_bonding = R.string.dzp_progress_info_bonding;
    public static final int dzp_progress_info_disabled = R.string.dzp_progress_info_disabled;
    public static final int dzp_progress_info_enabled = R.string.dzp_progress_info_enabled;
    public static final int dzp_progress_info_enabling = R.string.dzp_progress_info_enabling;
    public static final int dzp_progress_info_unbonded = R.string.dzp_progress_info_unbonded;
    public static final int str_close = R.string.str_close;
}
