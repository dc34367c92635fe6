/*
 * Seventeen R.string ids for the account screens are copied into static final int fields, so
 * callers name them through this class. The values are whatever R assigns and carry no order.
 * Thirteen of them share the DzDataController_api_error prefix, one per error name. The other four
 * are a rejected password, the app name, a network failure and the online login id.
 */
package resources;

import com.syrovia.ycjqgl.R;

/**
 * String ids of the cloud user management of UserManager: its messages and the online account. The values are taken from R.
 */
public final class Strings {
    public static final int DzDataController_api_error_duplicate_name = R.string.DzDataController_api_error_duplicate_name;
    public static final int DzDataController_api_error_email_number_already_registered = R.string.DzDataController_api_error_email_number_already_registered;
    public static final int DzDataController_api_error_invalid_email_number = R.string.DzDataController_api_error_invalid_email_number;
    public static final int DzDataController_api_error_invalid_obj = R.string.DzDataController_api_error_invalid_obj;
    public static final int DzDataController_api_error_invalid_phone_number = R.string.DzDataController_api_error_invalid_phone_number;
    public static final int DzDataController_api_error_other_error = R.string.DzDataController_api_error_other_error;
    public static final int DzDataController_api_error_phone_number_already_registered = R.string.DzDataController_api_error_phone_number_already_registered;
    /**
     * The four sending_verification ids split a failed verification send by cause: too frequent,
     * incorrect, mailbox not found and timeout.
     */
    public static final int DzDataController_api_error_sending_verification_frequently = R.string.DzDataController_api_error_sending_verification_frequently;
    public static final int DzDataController_api_error_sending_verification_incorrectly = R.string.DzDataController_api_error_sending_verification_incorrectly;
    public static final int DzDataController_api_error_sending_verification_mailbox_not_found = R.string.DzDataController_api_error_sending_verification_mailbox_not_found;
    public static final int DzDataController_api_error_sending_verification_timeout = R.string.DzDataController_api_error_sending_verification_timeout;
    public static final int DzDataController_api_error_user_status_changed_need_relogin = R.string.DzDataController_api_error_user_status_changed_need_relogin;
    public static final int DzDataController_api_error_wrong_old_password = R.string.DzDataController_api_error_wrong_old_password;
    /**
     * This id has the DzDataController prefix but not the api_error part, unlike the thirteen
     * fields above it.
     */
    public static final int DzDataController_invalid_password = R.string.DzDataController_invalid_password;
    /**
     * These last three have no DzDataController prefix and are not tied to any API error by name.
     */
    public static final int app_name = R.string.app_name;
    public static final int general_net_error = R.string.general_net_error;
    public static final int online_login_id = R.string.online_login_id;
}
