/*
 * Stands in for com.yanzhenjie.nohttp (NoHttp), which the package registry does not serve: only the
 * members the app calls, with okhttp3 doing the network work.
 */
package com.yanzhenjie.nohttp;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.yanzhenjie.nohttp.error.TimeoutError;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;

/**
 * URL, method, parameters, headers and timeouts of one request, and its okhttp3 call. The queues
 * of the rest and download packages run it.
 */
public abstract class BasicRequest implements IBasicRequest {
    private final String url;
    private final RequestMethod method;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final okhttp3.Headers.Builder headers = new okhttp3.Headers.Builder();
    private int connectTimeout;
    private int readTimeout;
    private volatile boolean canceled;
    private volatile Call call;

    protected BasicRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method == null ? RequestMethod.GET : method;
    }

    public String url() {
        return url;
    }

    /** Adds the parameters; a null value is sent empty. */
    public void add(Map<String, String> map) {
        if (map == null) return;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey() != null) params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
    }

    @Override
    public void addHeader(String name, String value) {
        headers.add(name, value);
    }

    @Override
    public void setConnectTimeout(int timeoutMs) {
        connectTimeout = timeoutMs;
    }

    @Override
    public void setReadTimeout(int timeoutMs) {
        readTimeout = timeoutMs;
    }

    @Override
    public void cancel() {
        canceled = true;
        Call c = call;
        if (c != null) c.cancel();
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Sends the request and returns okhttp3's response, whose body the caller must close. A
     * timeout is thrown as TimeoutError.
     */
    public okhttp3.Response execute(Map<String, String> extraHeaders) throws Exception {
        HttpUrl parsed = HttpUrl.get(url);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().headers(headers.build());
        if (extraHeaders != null) {
            for (Map.Entry<String, String> header : extraHeaders.entrySet()) builder.header(header.getKey(), header.getValue());
        }
        if (method.allowRequestBody()) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) body.add(param.getKey(), param.getValue());
            builder.url(parsed).method(method.name(), body.build());
        } else {
            HttpUrl.Builder withQuery = parsed.newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) withQuery.addQueryParameter(param.getKey(), param.getValue());
            builder.url(withQuery.build()).method(method.name(), null);
        }

        NoHttp.Config config = NoHttp.getConfig();
        Call c = config.executor.client(connectTimeout > 0 ? connectTimeout : config.connectTimeout,
                readTimeout > 0 ? readTimeout : config.readTimeout).newCall(builder.build());
        call = c;
        if (canceled) c.cancel();
        Logger.d(method + " " + c.request().url());
        try {
            okhttp3.Response response = c.execute();
            Logger.d(method + " " + url + " -> " + response.code());
            return response;
        } catch (SocketTimeoutException e) {
            Logger.d(method + " " + url + " -> " + e);
            throw new TimeoutError(e);
        } catch (IOException e) {
            Logger.d(method + " " + url + " -> " + e);
            throw e;
        }
    }
}
