/*
 * A plain stand-in for the HMS Scan Kit (com.huawei.hms.hmsscankit.OnLightVisibleCallBack), which
 * is not served by the package registry.
 */
package com.huawei.hms.hmsscankit;

/** Hears whether a RemoteView offers its flash light (the kit offers it in dim light). */
public interface OnLightVisibleCallBack {
    void onVisibleChanged(boolean visible);
}
