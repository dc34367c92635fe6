/*
 * Stands in for com.yanzhenjie.nohttp (NoHttp), which the package registry does not serve: only the
 * members the app calls, with okhttp3 doing the network work.
 */
package com.yanzhenjie.nohttp.error;

/**
 * The server did not connect or answer in time.
 */
public class TimeoutError extends Exception {
    public TimeoutError(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
