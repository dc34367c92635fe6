/*
 * Gives LabelsManager's label list code its string ids under short names, each field holding the
 * R.string id of the same name. The sync messages come as a begin, ongoing and end set plus
 * msg_label_sync_end2, which is a resource of its own.
 */
package resources;

import com.syrovia.ycjqgl.R;

/**
 * String ids of the label lists of LabelsManager: sync, refresh, upload, share and the online account. The values are taken from R.
 */
public final class ResIds {
    /**
     * Generic labels; Strings also has a DzCommon_cancel field, and both read the same R id.
     */
    public static final int DzCommon_cancel = R.string.DzCommon_cancel;
    public static final int DzCommon_parsed_nothing = R.string.DzCommon_parsed_nothing;
    public static final int DzCommon_share = R.string.DzCommon_share;
    public static final int DzCommon_upload = R.string.DzCommon_upload;
    public static final int DzDataController_api_error_user_status_changed_need_relogin = R.string.DzDataController_api_error_user_status_changed_need_relogin;
    public static final int DzDataController_label_sync_end = R.string.DzDataController_label_sync_end;
    public static final int DzDataController_msg_label_sync_ongoing = R.string.DzDataController_msg_label_sync_ongoing;
    public static final int DzLabelEditor_default_label_prefix = R.string.DzLabelEditor_default_label_prefix;
    /**
     * Texts for the online account, next to the messages for deleting, refreshing and uploading
     * labels online.
     */
    public static final int app_online_userid = R.string.app_online_userid;
    public static final int app_shown_online = R.string.app_shown_online;
    public static final int msg_label_delete_online = R.string.msg_label_delete_online;
    public static final int msg_label_refresh_none = R.string.msg_label_refresh_none;
    public static final int msg_label_refresh_now = R.string.msg_label_refresh_now;
    public static final int msg_label_sync_begin = R.string.msg_label_sync_begin;
    public static final int msg_label_sync_end2 = R.string.msg_label_sync_end2;
    public static final int msg_upload_failed_message = R.string.msg_upload_failed_message;
}
