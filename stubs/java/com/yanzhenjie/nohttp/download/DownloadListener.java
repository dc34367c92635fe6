/*
 * Stands in for com.yanzhenjie.nohttp (NoHttp), which the package registry does not serve: only the
 * members the app calls, with okhttp3 doing the network work.
 */
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;

/**
 * Progress of a queued download, on the main thread: onStart, onProgress as data arrives, then
 * one of onFinish, onDownloadError or onCancel.
 */
public interface DownloadListener {
    void onDownloadError(int what, Exception exception);

    /**
     * @param isResume  whether the file already there is continued
     * @param rangeSize bytes already there when resuming
     * @param allCount  size of the whole file, 0 when the server does not tell it
     */
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /**
     * @param progress  percent done, 0 when the size is unknown
     * @param fileCount bytes in the file so far
     * @param speed     bytes per second
     */
    void onProgress(int what, int progress, long fileCount, long speed);

    void onFinish(int what, String filePath);

    void onCancel(int what);
}
