/*
 * A plain stand-in for the HMS Scan Kit (com.huawei.hms.hmsscankit.OnResultCallback), which is not
 * served by the package registry.
 */
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

/** Hears the codes a RemoteView reads. */
public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
