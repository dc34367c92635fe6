/*
 * Stands in for com.yanzhenjie.nohttp (NoHttp), which the package registry does not serve: only the
 * members the app calls, with okhttp3 doing the network work.
 */
package com.yanzhenjie.nohttp.rest;

/**
 * The outcome of a request: the HTTP code and the parsed body, or the exception that stopped it.
 */
public interface Response<T> {
    /** The HTTP status code; -1 when no answer came. */
    int responseCode();

    /** The parsed body; null when no answer came. */
    T get();

    /** Why the request failed; null when an answer came. */
    Exception getException();
}
