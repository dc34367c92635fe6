/*
 * Stands in for com.yanzhenjie.nohttp (NoHttp), which the package registry does not serve: only the
 * members the app calls, with okhttp3 doing the network work.
 */
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;

/**
 * A GET download into a file: fileFolder/fileName. isRange continues a file already there;
 * deleteOnError removes the file when the download fails.
 */
public class DownloadRequest extends BasicRequest {
    final File file;
    final boolean isRange;
    final boolean deleteOnError;

    public DownloadRequest(String url, String fileFolder, String fileName, boolean isRange, boolean deleteOnError) {
        super(url, RequestMethod.GET);
        this.file = new File(fileFolder, fileName);
        this.isRange = isRange;
        this.deleteOnError = deleteOnError;
    }
}
