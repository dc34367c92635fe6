/*
 * Stands in for com.yanzhenjie.nohttp (NoHttp), which the package registry does not serve: only the
 * members the app calls, with okhttp3 doing the network work.
 */
package com.yanzhenjie.nohttp;

/**
 * What every request, string or download, offers its caller.
 */
public interface IBasicRequest {
    /** Stops the request; a cancelled request delivers no more results. */
    void cancel();

    /** Adds a header sent with the request. */
    void addHeader(String name, String value);

    /** Time to connect, in milliseconds; 0 keeps the NoHttp.Config value. */
    void setConnectTimeout(int timeoutMs);

    /** Time to wait for data, in milliseconds; 0 keeps the NoHttp.Config value. */
    void setReadTimeout(int timeoutMs);
}
