/*
 * Stands in for com.yanzhenjie.nohttp (NoHttp), which the package registry does not serve: only the
 * members the app calls, with okhttp3 doing the network work.
 */
package com.yanzhenjie.nohttp.rest;

/**
 * Results of a queued request, on the main thread: onStart, then onSucceed for any HTTP answer or
 * onFailed when none came, then onFinish. A cancelled request reports nothing more.
 */
public interface OnResponseListener<T> {
    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
