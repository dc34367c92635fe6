/*
 * Keeps one in-memory copy of the cloud border list, loads it from a per-language file, refreshes
 * it from the server and fetches border images on demand. init reads the saved list and then calls
 * downloadBorderList. That method checks the server version and, when it differs, fetches the full
 * list and installs it through setBorderInfos. setBorderInfos swaps sBorderInfos and sMapInfos
 * under DzApplication.lock, deletes the local files of dropped entries, schedules a delayed save
 * and fires piBorderChanged. refreshBorderDownloadState turns one entry into candidate addresses
 * that downloadBorder tries one after another.
 */
package com.syrovia.cloud.borderTemplate;

import a1.b_2;

import android.text.TextUtils;

import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.borderTemplate.WdBorderTemplate.BorderInfo;
import com.syrovia.cloud.borderTemplate.WdBorderTemplate.BorderInfos;
import com.syrovia.common.DzApplication;
import com.syrovia.common.a1_2;
import com.syrovia.common.m1_2;
import com.syrovia.common.r0_2;
import com.syrovia.common.y_2;
import com.syrovia.view.g_2;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从网络下载边框组件列表,图片等
 */
public class WdBorderTemplateManager {

    /**
     * 当有新的云端组件时,触发此事件
     */
    public final static a1_2 piBorderChanged = new a1_2();

    /**
     * Used as the what id of every queued image download and as the first argument when
     * piBorderChanged fires.
     */
    public static final int WhatBorderList = 1; // API_BorderList

    /**
     * Sent as the loginID parameter of both list requests.
     */
    public final static String sWebAPI = "Border,svg";

    /**
     * These pieces match the literal parts of the name Borders.<language>.bin that init and
     * saveBorderInfos use.
     */
    public static final String fnBorders_startName = "Borders.";
    public static final String fnBorders_endExt = ".bin";
    /**
     * Storage format version stamped on each installed list. init discards a saved list whose
     * fileVersion r0_2.d ranks below this.
     */
    public static final String FileVersion = "1.3";


    public interface OnBorderVerChangedCallback {
        public void completion(boolean changed);
    }

    /**
     * 判断是否有新得云端组件Logo
     */
    public static void downloadBorderList(final OnBorderVerChangedCallback callback) {
        // Works in two steps: the version request comes first, and the full list is fetched only
        // when the reply differs from sBorderInfos.version. An unchanged version reports false
        // without a second request. One request object and one language serve both calls.
        final WdBorderTemplateRequest request = new WdBorderTemplateRequest();
        final String language = DzApplication.getLanguage().code;
        request.downloadBorderListVersionWithWebApi(sWebAPI, language, new WdBorderTemplateRequest.OnGetBorderVersionCallback() {
            @Override
            public void onSuccess(String version) {
                if (TextUtils.equals(sBorderInfos.version, version)) {
                    if (callback != null) {
                        callback.completion(false);
                    }
                } else {
                    request.downloadBorderListWithWebApi(sWebAPI, language, new WdBorderTemplateRequest.OnGetBorderInfosCallback() {
                        @Override
                        public void onSuccess(BorderInfos borderInfos) {
                            // When a list is installed, that happens before the callback runs, so
                            // a callback reading getBorderInfos sees the new list.
                            setBorderInfos(borderInfos);
                            if (callback != null) {
                                callback.completion(borderInfos != null && !r0_2.B(borderInfos.fileVersion));
                            }
                        }

                        @Override
                        public void onFailed(ApiResult result) {
                        }
                    });
                }
            }

            @Override
            public void onFailed(ApiResult result) {
            }
        });
    }

    public static void init() {
        // The loading happens in doInit, which this m1_2 subclass calls from its loop() override.
        new m1_2() {
            private void doInit() {
                // 加载保存的基本边框数据
                BorderInfos borderInfos = null;
                String language = DzApplication.getLanguage().code;

                // 从 Borders.<language>.bin 中读出保存的边框数据
                String s = y_2.Q(b_2.g + "Borders." + language + ".bin");
                if (!TextUtils.isEmpty(s)) {
                    borderInfos = Base.parse(s, BorderInfos.class);
                    // A saved list whose fileVersion r0_2.d ranks below FileVersion is dropped, so
                    // a list stored in an older format is not used.
                    if (borderInfos != null && r0_2.d(borderInfos.fileVersion, FileVersion) < 0) {
                        borderInfos = null;
                    }
                }

                if (borderInfos == null) {
                    // 如果读取失败，则再次读取同一文件
                    s = y_2.Q(b_2.g + "Borders." + language + ".bin");

                    borderInfos = Base.parse(s, BorderInfos.class);
                    if (borderInfos == null || r0_2.d(borderInfos.fileVersion, FileVersion) < 0) {
                        // With nothing usable, an empty BorderInfos is used. Otherwise the stamp
                        // is set to FileVersion when r0_2.p returns false.
                        borderInfos = new BorderInfos();
                    } else if (!r0_2.p(borderInfos.fileVersion, FileVersion)) {
                        borderInfos.fileVersion = FileVersion;
                    }
                }

                // The saved list is installed before the server is asked, so its version is the
                // one downloadBorderList compares against. Passing null means no caller is told
                // the result.
                setBorderInfos(borderInfos);

                // 下载最新列表
                WdBorderTemplateManager.downloadBorderList(null);
            }

            @Override
            public void loop() {
                doInit();
            }
        }.start(4);
    }


    private static boolean isBorderReady(BorderInfo item) {
        return (item != null && !TextUtils.isEmpty(item.borderVersion));
    }


    /**
     * Holds the pending delayed save while one is scheduled and is null otherwise. It is read and
     * changed under DzApplication.lock.
     */
    protected static Runnable sAutoSaveRunnable = null;

    protected static BorderInfos sBorderInfos = new BorderInfos();
    /**
     * Keyed by r0_2.Z of each entry's downloadURL. It is replaced as a whole, together with
     * sBorderInfos, in setBorderInfos.
     */
    protected static Map<String, BorderInfo> sMapInfos = new HashMap<>();


    /**
     * Runs a pending save at once instead of waiting for the delay. run() takes DzApplication.lock
     * again, which works because Java monitors are re-entrant for the same thread.
     */
    public static void fini() {
        synchronized (DzApplication.lock) {
            if (sAutoSaveRunnable != null) {
                sAutoSaveRunnable.run();
                sAutoSaveRunnable = null;
            }
        }
    }

    public static BorderInfos getBorderInfos() {
        return sBorderInfos;
    }


    /**
     * 依次尝试下载地址列表中的地址，失败时尝试下一个
     *
     * @param fnWithUrls   下载地址列表
     * @param fn           本地文件名列表
     * @param callback     下载结果回调
     */
    private static void downloadBorder(final int currIndex, final List<String> fnWithUrls,
                                       final List<String> fn,
                                       final OnBorderDownloadCallback callback) {
        // currIndex picks the address and the local name at the same position in the two lists.
        // Every candidate saves to one file, because getSaveFileName strips the marker. When y_2.p
        // accepts that name and a callback exists, the callback gets it at once and nothing is
        // queued.
        final String saveFileName = getSaveFileName(fn.get(currIndex));
        final String url = fnWithUrls.get(currIndex);
        if (y_2.p(saveFileName) && callback != null) {
            callback.completion(true, saveFileName);
            return;
        }

        DownloadRequest request = NoHttp.createDownloadRequest(url, b_2.g, y_2.w(saveFileName), false, false);
        f1.b_2.a(request);

        // The request goes into NoHttp's shared download queue, so the listener methods run later,
        // after this method has returned.
        NoHttp.getDownloadQueueInstance().add(WhatBorderList, request, new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

            }

            @Override
            public void onCancel(int what) {
                // Cancel and download error both move on to the next index. At index 3 they stop
                // and report failure with a null name instead.
                if (currIndex == 3) {
                    if (callback != null) {
                        callback.completion(false, null);
                    }
                    return;
                }
                downloadBorder(currIndex + 1, fnWithUrls, fn, callback);
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                synchronized (DzApplication.lock) {
                    if (currIndex == 3) {
                        if (callback != null) {
                            callback.completion(false, null);
                        }
                        return;
                    }
                    downloadBorder(currIndex + 1, fnWithUrls, fn, callback);
                }
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {

            }

            @Override
            public void onFinish(int what, String filePath) {
                // Success reports the path that NoHttp gives for the finished file.
                if (callback != null) {
                    callback.completion(true, filePath);
                }
            }
        });
    }

    protected static String getSaveFileName(String fullName) {
        // Example: "A#2B_dtmp" becomes "AB_dtmp". All three markers are removed, so the names of
        // one entry share a single save file. A name that r0_2.B accepts is returned before any
        // replace.
        if (r0_2.B(fullName)) {
            return fullName;
        }
        return fullName.replace("#1", "").replace("#2", "").replace("#3", "");
    }


    public static void refreshBorderDownloadState(final BorderInfo item,
                                                  final OnBorderDownloadCallback callback) {
        // A null item, or an item without a downloadURL, ends at once with completion(false,
        // null).
        if (item == null) {
            if (callback != null) {
                callback.completion(false, null);
            }
            return;
        }

        final List<String> fn = item.getBorderFullName();
        if (fn == null) {
            if (callback != null) {
                callback.completion(false, null);
            }
            return;
        }
        // These rebuild the marked names that getBorderFullName uses, before its slash
        // replacement, so the server is asked for each variant by its own path.
        String fullName1 = y_2.x(item.downloadURL) + y_2.r(item.downloadURL) + "#1" + y_2.t(item.downloadURL);
        String fullName2 = y_2.x(item.downloadURL) + y_2.r(item.downloadURL) + "#2" + y_2.t(item.downloadURL);
        String fullName3 = y_2.x(item.downloadURL) + y_2.r(item.downloadURL) + "#3" + y_2.t(item.downloadURL);

        List<String> listUrl = new ArrayList<>();
        // Tries go in this order: the plain downloadURL, then the #3, #2 and #1 variants. Each
        // path goes through r0_2.i0 and is joined to sCloudURL with File.separator. fn runs #1 to
        // #3 instead, but getSaveFileName gives every fn name the same save name.
        listUrl.add(WdBorderTemplateRequest.sCloudURL + File.separator + r0_2.i0(item.downloadURL));
        listUrl.add(WdBorderTemplateRequest.sCloudURL + File.separator + r0_2.i0(fullName3));
        listUrl.add(WdBorderTemplateRequest.sCloudURL + File.separator + r0_2.i0(fullName2));
        listUrl.add(WdBorderTemplateRequest.sCloudURL + File.separator + r0_2.i0(fullName1));

        downloadBorder(0, listUrl, fn, callback);
    }


    public interface OnBorderDownloadCallback {
        /**
         * @param fullName 边框图片的本地文件路径
         */
        public void completion(boolean success, String fullName);
    }


    protected static void saveBorderInfos() {
        synchronized (DzApplication.lock) {
            // Calls made while a save is pending add nothing, so a burst of changes within 100 ms
            // ends in one write.
            if (sAutoSaveRunnable == null) {
                sAutoSaveRunnable = new Runnable() {

                    @Override
                    public void run() {
                        String s = null;
                        synchronized (DzApplication.lock) {
                            // The text is taken and the field cleared under the lock, so any
                            // change after this point schedules a new save. The file write itself
                            // happens outside the lock.
                            s = sBorderInfos.toString();
                            sAutoSaveRunnable = null;
                        }
                        // The file name uses the list's own language field, while init reads with
                        // the current app language.
                        String language = sBorderInfos.language;
                        y_2.V(b_2.g + "Borders." + language + ".bin", s);
                    }

                };

                g_2.d().postDelayed(sAutoSaveRunnable, 100);
            }
        }
    }


    // Load the border list into sMapInfos
    protected static void setBorderInfos(BorderInfos items) {
        // Returns without any change for a null list, a list with null items, or a list that
        // compareTo finds Equal to the current one.
        if (items == null || items.items == null) {
            return;
        }
        if (items.compareTo(sBorderInfos) == Base.CResult.Equal) {
            return;
        }

        Map<String, BorderInfo> map5 = new HashMap<>();
        for (WdBorderTemplate.BorderInfo item : items.items) {
            // When two entries share a key, the later one in list order wins.
            map5.put(r0_2.Z(item.downloadURL), item);
        }

        synchronized (DzApplication.lock) {

            // 删除旧列表中各边框的本地文件
            for (String fileName : sMapInfos.keySet()) {
                // Only entries whose key is missing from the new list lose their local files. An
                // entry kept under the same key keeps its files even when its version changed.
                if (map5.containsKey(fileName)) {
                    continue;
                }
                BorderInfo newBorderInfo = sMapInfos.get(fileName);
                if (newBorderInfo != null) {
                    List<String> fn = newBorderInfo.getBorderFullName();
                    if (fn != null) {
                        for (String name : fn) {
                            y_2.j(name);
                        }
                    }
                }
            }

            // Both fields are swapped together under the lock, so readers holding the lock always
            // see a list with its matching map.
            sBorderInfos = items;
            sMapInfos = map5;

            // 本地存储文件的版本号
            sBorderInfos.fileVersion = WdBorderTemplateManager.FileVersion;
        }

        // Saving and firing piBorderChanged happen after the lock is released.
        saveBorderInfos();
        piBorderChanged.f(WhatBorderList, sBorderInfos);
    }

}
