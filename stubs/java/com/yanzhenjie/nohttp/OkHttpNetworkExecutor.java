/*
 * Stands in for com.yanzhenjie.nohttp (NoHttp), which the package registry does not serve: only the
 * members the app calls, with okhttp3 doing the network work.
 */
package com.yanzhenjie.nohttp;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The network layer: one okhttp3 client whose connections every request shares, copied with the
 * request's own timeouts.
 */
public class OkHttpNetworkExecutor {
    private final OkHttpClient client = new OkHttpClient();

    /** A client with these timeouts (milliseconds) over the shared connection pool. */
    public OkHttpClient client(int connectTimeoutMs, int readTimeoutMs) {
        return client.newBuilder()
                .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                .build();
    }
}
