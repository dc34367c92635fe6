/*
 * Stands in for com.yanzhenjie.nohttp (NoHttp), which the package registry does not serve: only the
 * members the app calls, with okhttp3 doing the network work.
 */
package com.yanzhenjie.nohttp.rest;

/**
 * Where a request takes its answer from. This replacement keeps no cache, so the network is the
 * only source.
 */
public enum CacheMode {
    ONLY_REQUEST_NETWORK
}
