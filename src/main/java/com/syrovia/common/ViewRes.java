package com.syrovia.common;

/**
 * View ids looked up in the agreement, permission and course dialog layouts. The values are taken from R.
 */
public final class ViewRes {
    public static final int courseItemList = R.id.courseItemList;
    public static final int tv_agree = R.id.tv_agree;
    public static final int tv_agreement = R.id.tv_agreement;
    public static final int tv_cancel = R.id.tv_cancel;
    public static final int tv_confirm = R.id.tv_confirm;
    public static final int tv_content = R.id.tv_content;
    public static final int tv_privacy = R.id.tv_privacy;
    public static final int tv_title = R.id.tv_title;
    public static final int tv_value = R.id.tv_value;
    public static final int webview = R.id.webview;
}
