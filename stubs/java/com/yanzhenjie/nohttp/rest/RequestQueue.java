/*
 * Stands in for com.yanzhenjie.nohttp (NoHttp), which the package registry does not serve: only the
 * members the app calls, with okhttp3 doing the network work.
 */
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs queued requests on its own threads, at most threadPoolSize at once, and reports each one's
 * results on the main thread. Idle threads end after a minute.
 */
public class RequestQueue {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor executor;

    public RequestQueue(int threadPoolSize) {
        int size = Math.max(1, threadPoolSize);
        executor = new ThreadPoolExecutor(size, size, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), runnable -> {
            Thread thread = new Thread(runnable, "NoHttp-RequestQueue");
            thread.setDaemon(true);
            return thread;
        });
        executor.allowCoreThreadTimeOut(true);
    }

    /** Queues the request; what is handed back to every listener call. */
    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled()) return;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && !request.isCanceled()) listener.onStart(what);
                    }
                });

                int code = -1;
                T body = null;
                Exception exception = null;
                try (okhttp3.Response response = request.execute(null)) {
                    code = response.code();
                    body = request.parseResponse(response.body());
                } catch (Exception e) {
                    exception = e;
                }

                final Result<T> result = new Result<>(code, body, exception);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null || request.isCanceled()) return;
                        if (result.exception == null) {
                            listener.onSucceed(what, result);
                        } else {
                            listener.onFailed(what, result);
                        }
                        listener.onFinish(what);
                    }
                });
            }
        });
    }

    /** Ends the queue's threads once the requests already queued have run. */
    public void stop() {
        executor.shutdown();
    }

    private static void post(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    private static final class Result<T> implements Response<T> {
        private final int code;
        private final T body;
        private final Exception exception;

        Result(int code, T body, Exception exception) {
            this.code = code;
            this.body = body;
            this.exception = exception;
        }

        @Override
        public int responseCode() {
            return code;
        }

        @Override
        public T get() {
            return body;
        }

        @Override
        public Exception getException() {
            return exception;
        }
    }
}
