/*
 * Stands in for com.yanzhenjie.nohttp (NoHttp), which the package registry does not serve: only the
 * members the app calls, with okhttp3 doing the network work.
 */
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.yanzhenjie.nohttp.Headers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

/**
 * Runs queued downloads on its own threads and reports their progress on the main thread.
 */
public class DownloadQueue {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor executor;

    public DownloadQueue(int threadPoolSize) {
        int size = Math.max(1, threadPoolSize);
        executor = new ThreadPoolExecutor(size, size, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), runnable -> {
            Thread thread = new Thread(runnable, "NoHttp-DownloadQueue");
            thread.setDaemon(true);
            return thread;
        });
        executor.allowCoreThreadTimeOut(true);
    }

    /** Queues the download; what is handed back to every listener call. */
    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(what, request, listener);
            }
        });
    }

    private void download(final int what, final DownloadRequest request, final DownloadListener listener) {
        File file = request.file;
        long existing = request.isRange && file.isFile() ? file.length() : 0;
        try {
            File folder = file.getParentFile();
            if (folder != null && !folder.isDirectory() && !folder.mkdirs()) throw new IOException("cannot create " + folder);
            try (okhttp3.Response response = request.execute(existing > 0 ? Collections.singletonMap("Range", "bytes=" + existing + "-") : null)) {
                // Any answer outside 200–299 reaches onDownloadError here as a plain IOException.
                // NoHttp itself reports a server code of 400 or more as its ServerError type, so
                // listeners cannot pick out that case by the exception's class.
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + request.url());
                final boolean resume = existing > 0 && response.code() == 206;
                final long rangeSize = resume ? existing : 0;
                ResponseBody body = response.body();
                long length = body == null ? -1 : body.contentLength();
                final long allCount = length < 0 ? 0 : rangeSize + length;
                final Headers headers = new Headers(response.headers());
                post(() -> {
                    if (!request.isCanceled()) listener.onStart(what, resume, rangeSize, headers, allCount);
                });

                long count = rangeSize;
                long startTime = SystemClock.elapsedRealtime();
                int lastProgress = -1;
                byte[] buffer = new byte[8192];
                try (InputStream in = body == null ? null : body.byteStream(); OutputStream out = new FileOutputStream(file, resume)) {
                    for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                        if (request.isCanceled()) break;
                        out.write(buffer, 0, n);
                        count += n;
                        final int progress = allCount > 0 ? (int) (count * 100 / allCount) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            long elapsed = Math.max(1, SystemClock.elapsedRealtime() - startTime);
                            final long fileCount = count;
                            final long speed = (count - rangeSize) * 1000 / elapsed;
                            post(() -> {
                                if (!request.isCanceled()) listener.onProgress(what, progress, fileCount, speed);
                            });
                        }
                    }
                }
            }
            if (request.isCanceled()) {
                post(() -> listener.onCancel(what));
                return;
            }
            final String path = file.getAbsolutePath();
            post(() -> listener.onFinish(what, path));
        } catch (final Exception e) {
            if (request.deleteOnError) file.delete();
            if (request.isCanceled()) {
                post(() -> listener.onCancel(what));
            } else {
                post(() -> listener.onDownloadError(what, e));
            }
        }
    }

    private static void post(Runnable runnable) {
        sMainHandler.post(runnable);
    }
}
