package appres;

import com.syrovia.ycjqgl.R;

/**
 * String ids of the template codes scanned by ScanManger: the app number the codes carry and the download messages. The values are taken from R.
 */
public final class AppStrings {
    public static final int DzDataController_msg_error_scan_template = R.string.DzDataController_msg_error_scan_template;
    public static final int app_no = R.string.app_no;
    public static final int msg_download_ok_scan_template = R.string.msg_download_ok_scan_template;
}
