package resource;

import com.syrovia.ycjqgl.R;

/**
 * String ids of the title-bar printer status and of the files received from other apps
 * (ShareServerActivity). The values are taken from R.
 */
public final class StringRes {
    public static final int DzDataController_file_format_error = R.string.DzDataController_file_format_error;
    public static final int DzDataController_font_file_received = R.string.DzDataController_font_file_received;
    public static final int api_error_unknownError = R.string.api_error_unknownError;
    public static final int dzp_str_printer = R.string.dzp_str_printer;
    public static final int msg_data_file_excel_success = R.string.msg_data_file_excel_success;
    public static final int msg_data_file_invalid = R.string.msg_data_file_invalid;
    public static final int msg_data_file_no_data = R.string.msg_data_file_no_data;
    public static final int parse_data_file_when_received = R.string.parse_data_file_when_received;
}
