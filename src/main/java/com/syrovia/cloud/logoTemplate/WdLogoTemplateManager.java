/*
 * Keeps the process-wide logo catalogue in static fields, loads it from a per-language cache file
 * at startup, refreshes it from the cloud when the server reports a different version, and fetches
 * single logo files on demand. Every new list goes through setLogoInfos, which builds a map keyed
 * by lowercased download path, deletes cached files of logos that vanished, swaps both fields
 * under DzApplication.lock, schedules a delayed save and posts WhatLogoList on piLogoChanged.
 * Group queries rebuild a two-level tree from the current list on each call. Calling fini writes a
 * pending save at once.
 */
package com.syrovia.cloud.logoTemplate;

import storage.CacheDirs;

import android.text.TextUtils;
import android.util.Log;

import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.logoTemplate.WdLogoTemplate.LogoInfo;
import com.syrovia.cloud.logoTemplate.WdLogoTemplate.LogoInfos;
import com.syrovia.common.HandlerHelper;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.MessageWorkThread;
import com.syrovia.common.StringUtils;
import com.syrovia.view.HandlerUtils;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import network.RequestHelper;
import m2.ConfigKeys;
import com.syrovia.common.DzConfig;

/**
 * Holds the current logo list in static fields. Swaps of the list and the pending auto-save are
 * guarded by the lock on DzApplication.lock.
 */
public class WdLogoTemplateManager {
    public interface OnLogoVerChangedCallback {
        // 下载完成回调, 参数为是否有更新
        void completion(boolean bNew);
    }

    public interface OnLogoDownloadCallback {
        // 下载完成回调, 参数为是否成功以及下载文件的路径
        void completion(boolean bOK, String downloadURL);
    }

    public static final int WhatLogoList = 1;// piLogoChanged参数为LogoInfos

    /**
     * Listeners registered here receive WhatLogoList with the installed LogoInfos after each swap
     * in setLogoInfos.
     */
    public static final HandlerHelper piLogoChanged = new HandlerHelper();

    // 标签LOGO文件的版本号
    public static final String FileVersion = "1.3";

    /**
     * The cache file name is fnLogos_startName + language code + fnLogos_endExt under
     * CacheDirs.cacheRoot, e.g. "Logos." + "en" + ".bin" gives "Logos.en.bin".
     */
    public static final String fnLogos_startName = "Logos.";
    public static final String fnLogos_endExt = ".bin";

    /**
     * Read once at class load from config, falling back to "Label", and sent as the loginID
     * parameter of both cloud requests.
     */
    public static final String sWebAPI = StringUtils.nonNull(
            DzConfig.getString(ConfigKeys.webapi_logo_type, StringUtils.nonNull("Label")));

    // 当前加载的LOGO列表
    protected static Runnable sAutoSaveRunnable = null;
    protected static LogoInfos sLogoInfos = new LogoInfos();
    /**
     * Maps lowercased downloadURL to entry for the current list; setLogoInfos diffs it against the
     * next list to find cache files to delete.
     */
    protected static Map<String, LogoInfo> sMapInfos = new HashMap<>();

    /**
     * Loads the cached list for the current language on a MessageWorkThread, publishes it, then asks the
     * server for a newer list.
     */
    public static void init() {
        new MessageWorkThread() {
            @Override
            public void loop() {
                LogoInfos infos = null;
                String language = DzApplication.getLanguage().code;
                // 从本地文件加载LOGO信息
                String checkName = CacheDirs.cacheRoot + fnLogos_startName + language + fnLogos_endExt;

                String text = FileUtils.readText(checkName);
                if (!TextUtils.isEmpty(text)) {
                    infos = Base.parse(text, LogoInfos.class);
                    // A cached list whose fileVersion ranks below FileVersion by compareVersion is
                    // dropped here, which sends control to the fallback below.
                    if (infos != null &&
                            StringUtils.compareVersion(infos.fileVersion, FileVersion) < 0) {
                        infos = null;
                    }
                }
                // 如果没有加载到有效的LOGO信息，则重新读取本地文件并更新其文件版本号
                if (infos == null) {
                    // Fallback parses the same file again without the version check; a missing or
                    // unparsable file yields an empty LogoInfos, otherwise the version is stamped
                    // to FileVersion.
                    text = FileUtils.readText(checkName);
                    if ((infos = Base.parse(text, LogoInfos.class)) == null) {
                        infos = new LogoInfos();
                    } else if (StringUtils.compareVersion(infos.fileVersion, FileVersion) != 0) {
                        infos.fileVersion = FileVersion;
                    }
                }

                // The cached list is published before the network check, so listeners get local
                // data even offline; the refresh that follows passes no callback.
                setLogoInfos(infos);

                // 从LogoList接口下载最新的LOGO列表，如果有更新就通知界面。
                downloadLogoList(null);
            }
        }.start(4);
    }

    public static void fini() {
        synchronized (DzApplication.lock) {
            // Cancels the delayed post and runs the save synchronously on the calling thread; the
            // runnable takes DzApplication.lock again, which Java monitors allow because they are
            // reentrant.
            if (sAutoSaveRunnable != null) {
                HandlerUtils.getMainHandler().removeCallbacks(sAutoSaveRunnable);
                sAutoSaveRunnable.run();
                sAutoSaveRunnable = null;
            }
        }
    }

    /**
     * 获取LOGO信息列表。字符串为一级标签 + / + 二级标签。如：通用类/餐饮
     *
     * @return LOGO信息列表
     */
    public static List<LogoInfo> getLogoInfoList(String data) {
        // The key must split on "/" into exactly two parts, e.g. "Food/Drinks" gives Food and
        // Drinks; any other shape, an unknown group or empty input returns an empty list. The
        // returned list comes from a tree built for this call, so changing the list leaves the
        // stored catalogue untouched.
        List<LogoInfo> mData = new ArrayList<LogoInfo>();
        if (StringUtils.isEmpty(data)) return mData;
        String[] keys = StringUtils.split(data, "/");
        if (keys == null || keys.length != 2) return mData;

        String key1 = keys[0];
        String key2 = keys[1];

        LinkedHashMap<String, LinkedHashMap<String, List<LogoInfo>>> treeCaches = getTreeCaches();
        if (treeCaches == null || !treeCaches.containsKey(key1)) return mData;

        LinkedHashMap<String, List<LogoInfo>> secondaryGroup = treeCaches.get(key1);
        if (null == secondaryGroup || !secondaryGroup.containsKey(key2)) {
            return mData;
        }

        mData = secondaryGroup.get(key2);

        return mData;
    }


    public static LogoInfos getLogoInfos() {
        return sLogoInfos;
    }

    public static void downloadLogoList(final OnLogoVerChangedCallback callback) {
        final WdLogoTemplateRequest request = new WdLogoTemplateRequest();
        final String webApi = sWebAPI;
        final String language = DzApplication.getLanguage().code;

        // 基于当前已有的LOGO列表通过LogoVersion接口查询到服务器端最新的LOGO版本号
        request.downloadLogoListVersionWithWebApi(webApi, language,
                new WdLogoTemplateRequest.OnGetLogoVersionCallback() {
                    @Override
                    public void onSuccess(String version) {
                        // Compares the server version with the installed list's version; equal
                        // means no list download and completion(false). A failed version or list
                        // request invokes no callback.
                        if (TextUtils.equals(sLogoInfos.version, version)) {
                            if (callback != null) callback.completion(false);
                        } else {
                            // 查询到了服务器端有新版本的LOGO列表，就加载新的LOGO列表。
                            request.downloadLogoListWithWebApi(webApi, language,
                                    new WdLogoTemplateRequest.OnGetLogoInfosCallback() {
                                        @Override
                                        public void onSuccess(LogoInfos infos) {
                                            // setLogoInfos ignores a null list or one equal to the
                                            // current list, yet the callback still reports true
                                            // whenever a non-null list with a non-empty
                                            // fileVersion arrived.
                                            setLogoInfos(infos);
                                            if (callback != null)
                                                callback.completion(infos != null && !StringUtils.isEmpty(infos.fileVersion));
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

    public static List<String> getLogoPrimaryGroupList() {
        LinkedHashMap<String, LinkedHashMap<String, List<LogoInfo>>> treeCaches = getTreeCaches();
        List<String> primaryGroupList = new ArrayList<>();
        if (treeCaches == null) return primaryGroupList;

        // Primary groups come out in the order their first entry appears in the list, because the
        // tree uses LinkedHashMap.
        for (Map.Entry<String, LinkedHashMap<String, List<LogoInfo>>> entry : treeCaches.entrySet()) {
            primaryGroupList.add(entry.getKey());
        }

        return primaryGroupList;
    }


    /**
     * Follows the same first-seen order as the primary groups; an empty or unknown primary key
     * gives an empty list.
     */
    public static List<String> getLogoSecondaryGroupList(String primaryKey) {
        List<String> secondaryGroupList = new ArrayList<>();
        if (StringUtils.isEmpty(primaryKey)) return secondaryGroupList;
        LinkedHashMap<String, LinkedHashMap<String, List<LogoInfo>>> treeCaches = getTreeCaches();
        if (treeCaches == null || !treeCaches.containsKey(primaryKey)) return secondaryGroupList;

        LinkedHashMap<String, List<LogoInfo>> secondaryGroup = treeCaches.get(primaryKey);
        if (null == secondaryGroup) {
            return secondaryGroupList;
        }

        for (Map.Entry<String, List<LogoInfo>> entry : secondaryGroup.entrySet()) {
            secondaryGroupList.add(entry.getKey());
        }

        return secondaryGroupList;
    }

    /*
     * 获取树形结构的缓存数据
     */
    private static LinkedHashMap<String, LinkedHashMap<String, List<LogoInfo>>> getTreeCaches() {
        // Rebuilt from sLogoInfos on every call, so it reflects the latest swap but costs one pass
        // over all items. Entries whose groupName does not split into exactly two parts on "/" are
        // left out; e.g. groups "A/x", "B/y", "A/z" give A -> {x, z} and B -> {y}.
        LinkedHashMap<String, LinkedHashMap<String, List<LogoInfo>>> mLinkedTreeMap = new LinkedHashMap<>();
        LogoInfos logoInfos = getLogoInfos();
        if (logoInfos == null) return mLinkedTreeMap;
        List<LogoInfo> logoList = logoInfos.items;
        if (logoList == null) {
            return mLinkedTreeMap;
        }

        for (LogoInfo logoInfo : logoList) {
            String[] keys = StringUtils.split(logoInfo.groupName, "/");
            if (keys == null || keys.length != 2) continue;

            String key1 = keys[0];
            String key2 = keys[1];

            if (mLinkedTreeMap.containsKey(key1)) {
                LinkedHashMap<String, List<LogoInfo>> groups = mLinkedTreeMap.get(key1);
                if (groups != null) {
                    if (groups.containsKey(key2)) {
                        List<LogoInfo> logoInfoList = groups.get(key2);
                        if (logoInfoList != null) {
                            logoInfoList.add(logoInfo);
                        }
                    } else {
                        List<LogoInfo> logoInfos1 = new ArrayList<>();
                        logoInfos1.add(logoInfo);
                        groups.put(key2, logoInfos1);
                    }
                }
            } else {
                LinkedHashMap<String, List<LogoInfo>> groups = new LinkedHashMap<>();
                List<LogoInfo> logoInfos1 = new ArrayList<>();
                logoInfos1.add(logoInfo);
                groups.put(key2, logoInfos1);
                mLinkedTreeMap.put(key1, groups);
            }
        }

        return mLinkedTreeMap;
    }


    private static boolean isLogoReady(LogoInfo logoInfo) {
        // Ready means a non-null entry with a non-empty logoVersion.
        return logoInfo != null && !TextUtils.isEmpty(logoInfo.logoVersion);
    }

    public static void refreshLogoDownloadState(LogoInfo logoInfo, OnLogoDownloadCallback callback) {
        // A null entry reports failure with an empty path at once.
        if (logoInfo == null) {
            if (callback != null) callback.completion(false, "");
            return;
        }
        String logoFullname = logoInfo.getLogoFullName();
        // The remote URL is sCloudURL, the platform path separator and the URL-encoded relative
        // path. The local name is the file part of getLogoFullName, so a finished download matches
        // the existence check below.
        String downloadURL = WdLogoTemplateRequest.sCloudURL + File.separator + StringUtils.encodeUrl(logoInfo.downloadURL);
        // 已经下载过的，直接返回缓存的文件名
        if (FileUtils.exists(logoFullname) && callback != null) {
            callback.completion(true, logoFullname);
            return;
        }

        // 未下载的，下载并返回缓存的文件名。
        DownloadRequest downloadRequest = NoHttp.createDownloadRequest(
                downloadURL, CacheDirs.cacheRoot, FileUtils.getName(logoFullname), false, false);
        RequestHelper.prepareRequest(downloadRequest, false);
        Log.i("", "LogoManager.downloadLogo(" + logoInfo.downloadURL + ") start ...");
        // Queued with what = WhatLogoList. Finish reports the path the queue wrote, and error or
        // cancel reports false with an empty path.
        NoHttp.getDownloadQueueInstance().add(WhatLogoList, downloadRequest, new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
            }

            @Override
            public void onFinish(int what, String filePath) {
                if (callback != null) callback.completion(true, filePath);
            }

            @Override
            public void onDownloadError(int what, Exception e) {
                synchronized (DzApplication.lock) {
                    if (callback != null) callback.completion(false, "");
                }
            }

            @Override
            public void onCancel(int what) {
                if (callback != null) callback.completion(false, "");
            }
        });
    }

    protected static void saveLogoInfos() {
        synchronized (DzApplication.lock) {
            // Coalesces saves: while one runnable is pending, further calls do nothing, and that
            // runnable later writes whatever list is current when it runs.
            if (sAutoSaveRunnable == null) {
                sAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String checkName;
                        String text;
                        synchronized (DzApplication.lock) {
                            // Serialises the list and clears the pending field under the lock, so
                            // a change after this point schedules a new save instead of being
                            // lost.
                            text = sLogoInfos.toString();
                            sAutoSaveRunnable = null;
                        }
                        // The file name follows the list's own language field, not the app's
                        // current language.
                        String language = sLogoInfos.language;
                        checkName = CacheDirs.cacheRoot + fnLogos_startName + language + fnLogos_endExt;
                        FileUtils.writeText(checkName, text);
                    }
                };
                // 100毫秒后再保存，避免频繁保存
                HandlerUtils.getMainHandler().postDelayed(sAutoSaveRunnable, 100L);
            }
        }
    }

    protected static void setLogoInfos(LogoInfos newLogoInfos) {
        // Null input, a list without items, and a list that compareTo reports Equal to the current
        // one are ignored, so no files are deleted and no event is sent.
        if (newLogoInfos == null || newLogoInfos.items == null ||
                newLogoInfos.compareTo(sLogoInfos) == Base.CResult.Equal) return;
        // 建立新的LOGO缓存信息列表
        Map<String, LogoInfo> newMapInfos = new HashMap<>();
        for (LogoInfo logoInfo : newLogoInfos.items) {
            // Keys are lowercased download paths, so entries that differ only in case collapse to
            // the last one.
            newMapInfos.put(StringUtils.toLowerCase(logoInfo.downloadURL), logoInfo);
        }

        synchronized (DzApplication.lock) {
            // 清理旧的缓存LOGO文件
            for (Map.Entry<String, LogoInfo> oldLogoInfoEntry : sMapInfos.entrySet()) {
                LogoInfo oldLogoInfo = oldLogoInfoEntry.getValue();
                // An old entry still present by key keeps its cached file; every other old entry
                // has its file deleted before both fields are replaced together under the lock.
                if (newMapInfos.containsKey(oldLogoInfoEntry.getKey()))
                    continue;
                FileUtils.delete(oldLogoInfo.getLogoFullName());
            }


            // 关键的赋值
            sLogoInfos = newLogoInfos;
            sMapInfos = newMapInfos;
            // Stamps FileVersion so the saved file passes the version check in init on the next
            // start.
            sLogoInfos.fileVersion = FileVersion;
        }

        // 开启延时保存
        saveLogoInfos();

        // Sent after the save is scheduled; the event object is the newly installed list.
        piLogoChanged.sendWhatObject(WhatLogoList, sLogoInfos);
    }
}
