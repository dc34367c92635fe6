/*
 * Stands in for com.yanzhenjie.nohttp (NoHttp), which the package registry does not serve: only the
 * members the app calls, with okhttp3 doing the network work.
 */
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.StringRequest;

/**
 * Entry point: global settings, request factories and queues. Results reach the listeners on the
 * main thread. Without initialize the defaults of Config are used.
 */
public class NoHttp {
    private static volatile Config sConfig = new Config();
    private static DownloadQueue sDownloadQueue;
    private static RequestQueue sRequestQueue;

    /** Global settings of every request. */
    public static class Config {
        int connectTimeout = 10 * 1000;
        int readTimeout = 10 * 1000;
        OkHttpNetworkExecutor executor;

        /** Milliseconds to connect. */
        public Config setConnectTimeout(int timeoutMs) {
            connectTimeout = timeoutMs;
            return this;
        }

        /** Milliseconds to wait for data. */
        public Config setReadTimeout(int timeoutMs) {
            readTimeout = timeoutMs;
            return this;
        }

        public Config setNetworkExecutor(OkHttpNetworkExecutor networkExecutor) {
            executor = networkExecutor;
            return this;
        }
    }

    public static void initialize(Context context, Config config) {
        if (config != null) sConfig = config;
    }

    /** The settings in force; its executor is created on first use when none was given. */
    public static Config getConfig() {
        Config config = sConfig;
        synchronized (NoHttp.class) {
            if (config.executor == null) config.executor = new OkHttpNetworkExecutor();
        }
        return config;
    }

    public static Request<String> createStringRequest(String url) {
        return createStringRequest(url, RequestMethod.GET);
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new StringRequest(url, method);
    }

    /** A queue running at most threadPoolSize requests at once. */
    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }

    /** The one shared request queue of the app, three requests at a time. */
    public static synchronized RequestQueue getRequestQueueInstance() {
        if (sRequestQueue == null) sRequestQueue = newRequestQueue(3);
        return sRequestQueue;
    }

    /**
     * A GET download of url into fileFolder/fileName. isRange resumes a file already there;
     * deleteOnError removes the file when the download fails.
     */
    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String fileName, boolean isRange, boolean deleteOnError) {
        return new DownloadRequest(url, fileFolder, fileName, isRange, deleteOnError);
    }

    /** The one download queue of the app, three downloads at a time. */
    public static synchronized DownloadQueue getDownloadQueueInstance() {
        if (sDownloadQueue == null) sDownloadQueue = new DownloadQueue(3);
        return sDownloadQueue;
    }
}
