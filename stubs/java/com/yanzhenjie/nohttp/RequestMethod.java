/*
 * Stands in for com.yanzhenjie.nohttp (NoHttp), which the package registry does not serve: only the
 * members the app calls, with okhttp3 doing the network work.
 */
package com.yanzhenjie.nohttp;

/**
 * HTTP methods of a request. GET and DELETE send their parameters in the query string, POST and
 * PUT as a form body.
 */
public enum RequestMethod {
    GET, POST, PUT, DELETE;

    /** Whether the parameters travel in the body rather than in the URL. */
    public boolean allowRequestBody() {
        return this == POST || this == PUT;
    }
}
