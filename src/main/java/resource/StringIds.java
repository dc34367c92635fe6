package resource;

import com.syrovia.ycjqgl.R;

/**
 * String ids of the cloud login of LoginManager: the service address, the app name sent and the login messages. The values are taken from R.
 */
public final class StringIds {
    public static final int DzDataController_msg_login_success_sync = R.string.DzDataController_msg_login_success_sync;
    public static final int api_error_unknownError = R.string.api_error_unknownError;
    public static final int app_name_upload = R.string.app_name_upload;
    public static final int cloud_url = R.string.cloud_url;
    public static final int msg_login_success_only = R.string.msg_login_success_only;
}
