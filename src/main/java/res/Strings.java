/*
 * Gives the printer layer's code its string ids under short names, each field holding the R.string
 * id of the same name. Print failure messages, job progress, connection and charging messages, and
 * the texts of the printer list rows are kept together here. The rows in DeviceItem and
 * ConnectedDeviceItem read the battery, signal, serial, last-connected and type entries through
 * this class. Renaming or removing one of these string resources stops this class from compiling.
 */
package res;

import com.syrovia.ycjqgl.R;

/**
 * String ids of the printer layer: print job, progress dialog, printer status and the printer list rows. The values are taken from R.
 */
public final class Strings {
    /**
     * Button labels for the printer layer's dialogs.
     */
    public static final int DzCommon_cancel = R.string.DzCommon_cancel;
    public static final int DzCommon_str_continue = R.string.DzCommon_str_continue;
    /**
     * The dzp_message_print_failed_ ids are the messages for the ways a print can fail, from
     * cancellation and an open cover to voltage limits. The ribbon and ribbon2 forms are separate
     * resources, so each keeps its own field.
     */
    public static final int dzp_message_print_failed_cancelled = R.string.dzp_message_print_failed_cancelled;
    public static final int dzp_message_print_failed_cover_opened = R.string.dzp_message_print_failed_cover_opened;
    public static final int dzp_message_print_failed_env_not_ready = R.string.dzp_message_print_failed_env_not_ready;
    public static final int dzp_message_print_failed_general = R.string.dzp_message_print_failed_general;
    public static final int dzp_message_print_failed_isprinting = R.string.dzp_message_print_failed_isprinting;
    public static final int dzp_message_print_failed_isrotating = R.string.dzp_message_print_failed_isrotating;
    public static final int dzp_message_print_failed_label_can_opend = R.string.dzp_message_print_failed_label_can_opend;
    public static final int dzp_message_print_failed_no_label = R.string.dzp_message_print_failed_no_label;
    public static final int dzp_message_print_failed_no_paper = R.string.dzp_message_print_failed_no_paper;
    public static final int dzp_message_print_failed_no_ribbon = R.string.dzp_message_print_failed_no_ribbon;
    public static final int dzp_message_print_failed_no_ribbon2 = R.string.dzp_message_print_failed_no_ribbon2;
    public static final int dzp_message_print_failed_ribbon_can_opened = R.string.dzp_message_print_failed_ribbon_can_opened;
    public static final int dzp_message_print_failed_tphnotfound = R.string.dzp_message_print_failed_tphnotfound;
    public static final int dzp_message_print_failed_tphtoocold = R.string.dzp_message_print_failed_tphtoocold;
    public static final int dzp_message_print_failed_tphtoohot = R.string.dzp_message_print_failed_tphtoohot;
    public static final int dzp_message_print_failed_unmatched_label = R.string.dzp_message_print_failed_unmatched_label;
    public static final int dzp_message_print_failed_unmatched_ribbon = R.string.dzp_message_print_failed_unmatched_ribbon;
    public static final int dzp_message_print_failed_unmatched_ribbon2 = R.string.dzp_message_print_failed_unmatched_ribbon2;
    public static final int dzp_message_print_failed_usedup_label = R.string.dzp_message_print_failed_usedup_label;
    public static final int dzp_message_print_failed_usedup_ribbon = R.string.dzp_message_print_failed_usedup_ribbon;
    public static final int dzp_message_print_failed_usedup_ribbon2 = R.string.dzp_message_print_failed_usedup_ribbon2;
    public static final int dzp_message_print_failed_voltoohigh = R.string.dzp_message_print_failed_voltoohigh;
    public static final int dzp_message_print_failed_voltoolow = R.string.dzp_message_print_failed_voltoolow;
    /**
     * Messages for a print job under way and for one that succeeded.
     */
    public static final int dzp_message_print_progress = R.string.dzp_message_print_progress;
    public static final int dzp_message_print_success = R.string.dzp_message_print_success;
    /**
     * Messages for a failed or timed-out printer connection, then the two charging-state texts.
     */
    public static final int dzp_message_printer_connect_failed = R.string.dzp_message_printer_connect_failed;
    public static final int dzp_message_printer_connect_timeout = R.string.dzp_message_printer_connect_timeout;
    public static final int dzp_message_printer_status_charging = R.string.dzp_message_printer_status_charging;
    public static final int dzp_message_printer_status_unCharge = R.string.dzp_message_printer_status_unCharge;
    /**
     * ConnectedDeviceItem formats this with the battery percentage and appends it to the status
     * after two spaces, or shows it alone when the status is empty.
     */
    public static final int dzp_printer_battery = R.string.dzp_printer_battery;
    /**
     * DeviceItem formats this with getShownConnectTime() for a printer connected before, and hides
     * the text when that time is empty.
     */
    public static final int dzp_printer_last_connected = R.string.dzp_printer_last_connected;
    public static final int dzp_printer_print_time_out = R.string.dzp_printer_print_time_out;
    /**
     * ConnectedDeviceItem formats this with mDebug3, only in genuine-check mode and only when that
     * value is non-empty.
     */
    public static final int dzp_printer_serial_no = R.string.dzp_printer_serial_no;
    /**
     * DeviceItem formats this with the scale from rssiToScale and shows it only while hasSignal is
     * set and the level is 0 or more.
     */
    public static final int dzp_printer_signal_level = R.string.dzp_printer_signal_level;
    /**
     * DeviceItem.getTypeName maps address type 20 to ble, 31 to dual, 16 to spp and 240 to wifi;
     * rows show these names only while mixedTypes is set.
     */
    public static final int dzp_printer_type_ble = R.string.dzp_printer_type_ble;
    public static final int dzp_printer_type_dual = R.string.dzp_printer_type_dual;
    public static final int dzp_printer_type_spp = R.string.dzp_printer_type_spp;
    /**
     * Print-method names, kept apart from the connection type names around them.
     */
    public static final int dzp_printer_type_thermal_sensitive = R.string.dzp_printer_type_thermal_sensitive;
    public static final int dzp_printer_type_thermal_transfer = R.string.dzp_printer_type_thermal_transfer;
    public static final int dzp_printer_type_wifi = R.string.dzp_printer_type_wifi;
    /**
     * Title for a successful print and the text for a normal printer state.
     */
    public static final int dzp_title_print_state_success = R.string.dzp_title_print_state_success;
    public static final int str_normal = R.string.str_normal;
}
