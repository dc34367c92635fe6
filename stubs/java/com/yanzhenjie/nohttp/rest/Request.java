/*
 * Stands in for com.yanzhenjie.nohttp (NoHttp), which the package registry does not serve: only the
 * members the app calls, with okhttp3 doing the network work.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.RequestMethod;

/**
 * A request whose answer body is turned into a T.
 */
public abstract class Request<T> extends BasicRequest {
    protected Request(String url, RequestMethod method) {
        super(url, method);
    }

    /** ONLY_REQUEST_NETWORK, the only mode, is what every request does: nothing changes. */
    public void setCacheMode(CacheMode mode) {
    }

    /** The answer body as a T. */
    protected abstract T parseResponse(okhttp3.ResponseBody body) throws Exception;
}
