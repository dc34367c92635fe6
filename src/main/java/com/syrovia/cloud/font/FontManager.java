/*
 * Keeps the label editor's font catalog, the font files on disk and the loaded typefaces in step
 * with a cloud font service. `init` loads the cached catalog JSON on a worker thread while
 * `sInitStage` is 1, and `waitReady` holds other callers until it reaches 2. `checkFontVersion`
 * and `refreshFontInfos` fetch the server version and catalog. `setFontInfos` merges a new catalog
 * into `sFontStatus`, a per-font status map keyed by the name passed through
 * `StringUtils.toLowerCase`. `downloadFont` queues a zip download, unpacks it into the font
 * directory and updates the status. Shared state is guarded by `DzApplication.lock`, and listeners
 * learn of changes through `piFontChanged` messages.
 */
package com.syrovia.cloud.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.Base.CResult;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.font.Font.FontInfo;
import com.syrovia.cloud.font.Font.FontInfos;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.DirUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzLog;
import com.syrovia.common.MessageWorkThread;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.HandlerHelper;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.manager.LabelParam;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import storage.CacheDirs;

import java.io.File;
import java.io.IOException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import permission.PermissionChecker2;
import network.RequestHelper;
import res.StringRes;

/**
 * Every member shown is static, so the class works as a process-wide holder; nothing here creates
 * an instance.
 */
public abstract class FontManager {

    public static final DzLog Log = DzLog.getLogger("FontManager");
    /**
     * Carries `WhatFontList` with the new `FontInfos` after a catalog swap, or with no object
     * after `deleteFont`. It carries `WhatFontStatus` with a `FontStatusInfo` or `DownloadingInfo`
     * on each download event.
     */
    public static final HandlerHelper piFontChanged = new HandlerHelper();
    /**
     * Together with `fnFonts_endExt` this frames the cached catalog file name: `fontDir` +
     * "Fonts." + language code + ".bin", e.g. "Fonts.en.bin" for code "en".
     */
    public static final String fnFonts_startName = "Fonts.";
    public static final String fnFonts_endExt = ".bin";
    public static final String otherFontGroupName = "Other";

    // 自动下载字体名列表
    protected static Map<String, String> willAutoDownloadFontNameDict;
    // 已经自动下载字体名列表
    protected static Map<String, String> didAutoDownloadedFontNameDict;

    /**
     * Maps `fontName` to `fontNameL`. `refreshFontMap` replaces it wholesale, and a finished
     * download adds one entry to it.
     */
    private static Map<String, String> fontNameMap = new HashMap<>();

    /**
     * Blocks while init is still loading, then returns the live shared catalog object rather than
     * a copy; `setFontInfos` may later replace the field with a different object.
     */
    public static Font.FontInfos getFontInfos() {
        waitReady();
        synchronized (DzApplication.lock) {
            return sFontInfos;
        }
    }

    /**
     * Returns null instead of an empty map when no names are loaded, so callers must test for
     * null.
     */
    public static Map<String, String> getFontNameMap() {
        return fontNameMap != null && fontNameMap.size() > 0 ? fontNameMap : null;
    }

    /**
     * Lazily creates the map; key and value are the same name, so it is used as a set of names
     * whose download has been requested.
     */
    public static void addFontToWillAutoDownloadFontNameDict(String fontName) {
        if (willAutoDownloadFontNameDict == null) {
            willAutoDownloadFontNameDict = new HashMap<>();
        }
        willAutoDownloadFontNameDict.put(fontName, fontName);
    }

    /**
     * Relies on the map already existing; `downloadFont` creates it through
     * `addFontToWillAutoDownloadFontNameDict` before the download that later calls this.
     */
    public static void removeFontToWillAutoDownloadFontNameDict(String fontName) {
        willAutoDownloadFontNameDict.remove(fontName);
    }

    public static void removeFontToDidAutoDownloadedFontNameDict(String fontName) {
        didAutoDownloadedFontNameDict.remove(fontName);
    }

    /**
     * Null-tolerant removal from both records; after it `needDownload` answers true again for this
     * name, which lets `downloadFont` start a fresh download.
     */
    public static void removeFontFromDowmloadDict(String fontName) {
        if (willAutoDownloadFontNameDict != null) {
            willAutoDownloadFontNameDict.remove(fontName);
        }
        if (didAutoDownloadedFontNameDict != null) {
            didAutoDownloadedFontNameDict.remove(fontName);
        }
    }

    public static void addFontToDidAutoDownloadedFontNameDict(String fontName) {
        if (didAutoDownloadedFontNameDict == null) {
            didAutoDownloadedFontNameDict = new HashMap<>();
        }
        didAutoDownloadedFontNameDict.put(fontName, fontName);
    }

    /**
     * 检查该字体名称是否已经存在。
     */
    protected static boolean needDownload(String fontName) {
        // Returns true only when the name is in neither record, so a name already requested or
        // already found on disk is refused. These lookups use the exact case of the name, unlike
        // the lowercased `sFontStatus` keys.
        if (willAutoDownloadFontNameDict == null) {
            willAutoDownloadFontNameDict = new HashMap<>();
        }
        if (didAutoDownloadedFontNameDict == null) {
            didAutoDownloadedFontNameDict = new HashMap<>();
        }

        if (!willAutoDownloadFontNameDict.containsKey(fontName) && !didAutoDownloadedFontNameDict.containsKey(fontName)) {
            // 不存在
            return true;
        }
        // 已存在
        return false;
    }

    /**
     * Canonicalizes both paths and requires the target to start with the base plus a separator.
     * For example, base "/data/fonts" and path "/data/fonts/../x.ttf" give "/data/x.ttf", which
     * does not start with "/data/fonts/", so the result is false. "/data/fontsX/a.ttf" is rejected
     * the same way, and so is the base directory itself. Any `IOException` yields false, so
     * callers skip the file operation.
     */
    private static boolean isInDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isSupportedFont(String filename) {
        if (StringUtils.isBlank(filename)) {
            return false;
        }
        // The extension is compared with the dotted forms ".ttf", ".otf" and ".ttc" ignoring case;
        // a blank name is never supported.
        String ext = FileUtils.getExtension(filename);
        if (StringUtils.equalsIgnoreCase(ext, ".ttf") || StringUtils.equalsIgnoreCase(ext, ".otf") || StringUtils.equalsIgnoreCase(ext, ".ttc")) {
            return true;
        }
        return false;
    }

    /**
     * 不支持的黑体、新宋体、Arial 字体
     */
    public static boolean notSupportedFont(String filename) {
        if (StringUtils.isBlank(filename)) {
            return false;
        }
        filename = FileUtils.getBaseName(filename);

        if (StringUtils.equalsIgnoreCase(filename, "黑体") || StringUtils.equalsIgnoreCase(filename, "新宋体") || StringUtils.equalsIgnoreCase(filename, "Arial")) {
            return true;
        }
        return false;
    }

    /**
     * Indexes the catalog by exact `fontName`; when names repeat, the later item wins. Null input
     * or an empty list gives a new empty map.
     */
    public static Map<String, FontInfo> getFontNamesFromFontInfos(FontInfos fontinfos) {
        if (fontinfos == null) {
            return new HashMap<>();
        }
        List<FontInfo> fontInfoList = fontinfos.items;
        if (fontInfoList == null || fontInfoList.size() <= 0) {
            return new HashMap<>();
        }

        Map<String, FontInfo> fontNames = new HashMap<String, FontInfo>();
        for (FontInfo fontInfo : fontInfoList) {
            fontNames.put(fontInfo.fontName, fontInfo);
        }
        return fontNames;
    }

    /**
     * Builds the "other" group from supported font files in the font directory whose base name is
     * not an exact-case `fontName` in the catalog. `fontInfos` and its `items` must be non-null,
     * as both are dereferenced.
     */
    public static List<FontInfo> getOtherFontInfos(FontInfos fontInfos) {
        List<FontInfo> items = fontInfos.items;
        // 扫描本地目录，增加一个“其他”分组
        Map<String, FontInfo> allFontMap = new HashMap<>();
        for (FontInfo item : items) {
            allFontMap.put(item.fontName, item);
        }
        List<String> otherFontsList = new ArrayList<>();
        File[] files = DirUtils.listFiles(CacheDirs.fontDir);
        if (files.length > 0) {
            for (File file : files) {
                String fileName = file.getName();
                if (isSupportedFont(fileName)) {
                    fileName = FileUtils.getBaseName(fileName);
                    otherFontsList.add(fileName);
                }
            }
        }
        // The group label comes from the string resource `str_user_other_font`, so it follows the
        // app language.
        String groupName = ResourceUtils.getString(StringRes.str_user_other_font);
        List<FontInfo> otherFontList = new ArrayList<FontInfo>();
        for (String fileName : otherFontsList) {
            if (!allFontMap.containsKey(fileName)) {
                FontInfo item = new FontInfo();
                item.fontName = fileName;
                item.fontNameL = fileName;
                item.fontNameF = fileName;
                // Both versions are null, so `downloadFonts` (which only acts on a non-null
                // `fontVersionL`) never schedules an update for these local-only fonts.
                item.fontVersion = null;
                item.fontVersionL = null;
                item.groupName = groupName;
                otherFontList.add(item);
            }
        }
        return otherFontList;
    }

    /**
     * 变更默认字体
     */
    private static void changeDefaultFont() {
        // Must run after every replacement of `sFontInfos`; `init` calls it directly and
        // `refreshCache` calls it after a server fetch.
        LabelParam.defaultText = sFontInfos.defaultFontName;
        FontControl.defaultFontName = sFontInfos.defaultFontName;
    }

    private static void refreshCache() {
        // 默认字体文件不存在时，自动下载默认字体
        if (!FileUtils.exists(CacheDirs.fontDir + sFontInfos.defaultFontName + ".ttf")) {
            FontStatusInfo fontStatus = getFontStatus(sFontInfos.defaultFontName);
            if (fontStatus != null) {
                downloadFont(fontStatus.fontInfo);
            }
        }
        changeDefaultFont();
        refreshFontMap();
    }

    public interface OnRefreshFontCallback {
        void onSuccess(int fontCount);

        void onFailed();
    }

    /**
     * Waits for init, then requests the catalog. On success, the value `setFontInfos` returns
     * reaches the callback: -1 for no change, 0 for a changed catalog with no downloads started,
     * or the number of downloads started.
     */
    public static void refreshFontInfos(final OnRefreshFontCallback callback) {
        waitReady();

        Map<String, String> param = new HashMap<String, String>();
        // The login parameter carries `sWebAPI`, the resource-formatted type string, and the
        // language is added only when `GlobalManager.sWebApiLanguage` is set.
        param.put("loginID", sWebAPI);
        if (GlobalManager.sWebApiLanguage) {
            param.put("language", DzApplication.getLanguage().code);
        }
        ApiResult.request(LoginManager.sCloudURL + "/api/font", param, RequestMethod.GET, FontInfos.class,
                new ApiResult.Listener<FontInfos>() {

                    @Override
                    public void onFailed(ApiResult apiResult) {
                        super.onFailed(apiResult);
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onSucceed(FontInfos result) {
                        super.onSucceed(result);

                        int downloadCount = setFontInfos(result);
                        refreshCache();
                        if (callback != null) {
                            callback.onSuccess(downloadCount);
                        }
                    }
                });
    }

    /**
     * Builds a fresh map from the current catalog, skipping null items and empty names, then swaps
     * the field in one assignment. Readers therefore see either the old or the new map, never a
     * half-built one.
     */
    private static void refreshFontMap() {
        List<FontInfo> itemList = sFontInfos.items;
        Map<String, String> map = new HashMap<>();
        if (itemList != null) {
            if (itemList.size() > 0) {
                for (FontInfo sysFontEnum : itemList) {
                    if (sysFontEnum != null) {
                        if (!TextUtils.isEmpty(sysFontEnum.fontName)) {
                            map.put(sysFontEnum.fontName, sysFontEnum.fontNameL);
                        }
                    }
                }
            }
        }
        fontNameMap = map;
    }

    /* ============================================================================================
     * 静态成员对象
     * ============================================================================================ */

    // Fonts列表对象。
    protected static volatile int sInitStage = 0;
    /**
     * `sFontStatus` holds a `FontStatusInfo`, or a `DownloadingInfo` while a download runs, for
     * each catalog font under its lowercased name. `setFontInfos` replaces it whole;
     * `downloadFont` and `deleteFont` change single entries.
     */
    protected static FontInfos sFontInfos = new FontInfos();
    protected static Map<String, FontStatusInfo> sFontStatus = new HashMap<String, FontStatusInfo>();

    // 初始化入口。
    public static void init(Context context) {
        // Set before the thread starts, so any call that uses `waitReady` and arrives before the
        // worker runs already waits.
        sInitStage = 1;
        new MessageWorkThread() {
            @Override
            public void loop() {
                String language = DzApplication.getLanguage().code;
                String dir = CacheDirs.fontDir;
                String fontFileName = dir + fnFonts_startName + language + fnFonts_endExt;
                if (FileUtils.exists(fontFileName)) {
                    String fonts = FileUtils.readText(fontFileName);
                    // Runs while the stage is still 1, so `setFontInfos` treats the catalog as
                    // changed, builds `sFontStatus`, and skips saving and downloading.
                    setFontInfos(fonts);
                }
                // Releases waiting callers. It must come before `checkFontVersion` below, which
                // calls `waitReady` on this same thread and would otherwise spin forever.
                sInitStage = 2;
                if (sFontInfos != null) {
                    changeDefaultFont();
                }
                refreshFontMap();
                // 获取Font文件夹下所有字体名
                AbstractCollection<String> existFonts = FileUtils.listFileNames(dir, "*.ttf", "*.ttc", "*.otf");
                if (existFonts != null) {
                    for (String fontName : existFonts) {
                        fontName = FileUtils.getBaseName(fontName);
                        addFontToDidAutoDownloadedFontNameDict(fontName);
                    }
                }
                // The automatic check keeps request failures silent and, when versions match, only
                // downloads updates if `PermissionChecker2` allows it.
                checkFontVersion(true);
            }
        }.start(4);
    }

    /**
     * Cancels a pending delayed save and runs it at once on the calling thread, so a catalog
     * change still waiting in the 100 ms window is written out. Re-entering the lock inside `run`
     * works because Java monitors are reentrant.
     */
    public static void fini() {
        synchronized (DzApplication.lock) {
            if (sAutoSaveRunnable != null) {
                HandlerUtils.getMainHandler().removeCallbacks(sAutoSaveRunnable);
                sAutoSaveRunnable.run();
                sAutoSaveRunnable = null;
            }
        }
    }

    /**
     * Pairs a catalog entry with its loaded `Typeface`; `isUsed` is the mark read by the delayed
     * sweep in `getFontTypeface`.
     */
    protected static class FontCache {
        final FontInfo fontInfo;
        final Typeface fontTypeface;
        boolean isUsed = true;

        FontCache(FontInfo fontInfo, Typeface fontTypeface) {
            this.fontInfo = fontInfo;
            this.fontTypeface = fontTypeface;
        }
    }

    // 所有已加载字体的缓存列表
    protected static final Map<FontInfo, FontCache> sFontCaches = new HashMap<FontInfo, FontCache>();
    protected static Runnable sAutoFreeFontCaches = null;

    /**
     * Returns a cached typeface or loads one from the font directory, and null when there is no
     * file or loading fails. The first call in a quiet period clears every `isUsed` mark and posts
     * a sweep one second later on the main handler; each lookup in that second re-marks its entry.
     * For example, with five entries of which only A is looked up, the sweep removes unused
     * entries until two remain, leaving A and one other.
     */
    public static Typeface getFontTypeface(FontInfo fontInfo) {
        if (fontInfo == null) {
            return null;
        }
        waitReady();
        synchronized (DzApplication.lock) {
            if (sAutoFreeFontCaches == null) {
                // 先标记所有缓存为未使用，稍后释放未使用的缓存，最多保留2项。
                for (FontCache fontCache : sFontCaches.values()) {
                    fontCache.isUsed = false;
                }

                sAutoFreeFontCaches = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (DzApplication.lock) {
                            sAutoFreeFontCaches = null;

                            // The sweep never shrinks the cache below two entries, even if both
                            // are unused.
                            if (sFontCaches.size() <= 2) {
                                return;
                            }
                            for (FontCache fontCache : new ArrayList<FontCache>(sFontCaches.values())) {
                                if (fontCache.isUsed) {
                                    continue;
                                }
                                sFontCaches.remove(fontCache.fontInfo);
                                if (sFontCaches.size() <= 2) {
                                    break;
                                }
                            }
                        }
                    }
                };
                HandlerUtils.getMainHandler().postDelayed(sAutoFreeFontCaches, 1000);
            }
            FontCache fontCache = sFontCaches.get(fontInfo);
            if (fontCache != null) {
                fontCache.isUsed = true;
                return fontCache.fontTypeface;
            }
        }
        // The file is located and loaded outside the lock, so a slow `Typeface.createFromFile`
        // does not block other threads. Two callers may then load the same font, and the later
        // `put` replaces the earlier entry.
        String fontfile = getFontFile(fontInfo);
        Typeface fontTypeface = null;
        if (!TextUtils.isEmpty(fontfile)) {
            try {
                // Any `Throwable`, such as an unreadable font file, leaves the typeface null, so
                // the method returns null and caches nothing.
                fontTypeface = Typeface.createFromFile(fontfile);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (fontTypeface == null) {
            return null;
        }
        synchronized (DzApplication.lock) {
            FontCache fontCache = new FontCache(fontInfo, fontTypeface);
            sFontCaches.put(fontInfo, fontCache);
            return fontCache.fontTypeface;
        }
    }

    // 根据Font字体名获取该字体最新已加载的缓存字体实例。
    public static Typeface getFontTypeface(String fontname) {
        // Looks the name up in lowercase and only loads fonts whose status is `IsAvailable`;
        // unknown, missing or downloading fonts give null.
        String fontkey = StringUtils.toLowerCase(fontname);
        if (TextUtils.isEmpty(fontkey)) {
            return null;
        }
        waitReady();
        FontInfo fontInfo = null;
        synchronized (DzApplication.lock) {
            if (!sFontStatus.containsKey(fontkey)) {
                return null;
            }
            FontStatusInfo fontStatusInfo = sFontStatus.get(fontkey);
            if (fontStatusInfo == null || fontStatusInfo.fontStatus != FontStatus.IsAvailable) {
                return null;
            }
            fontInfo = fontStatusInfo.fontInfo;
        }
        return getFontTypeface(fontInfo);
    }

    protected static String getFontFile(final FontInfo fontInfo) {
        if(fontInfo == null){
            return "";
        }
        final String dir = CacheDirs.fontDir;
        // Matches directory entries whose base name equals `fontName` ignoring case; for example,
        // "Foo" matches "foo.TTF".
        List<String> fileArray = FileUtils.listFilesByFilter(dir, new StringUtils.Filter() {
            @Override
            public boolean isNeeded(String item) {
                item = FileUtils.getBaseName(item);
                return StringUtils.equalsIgnoreCase(item, fontInfo.fontName);
            }
        });
        if (fileArray != null && fileArray.size() > 0) {
            // Takes whichever match `listFilesByFilter` lists first.
            String filename = fileArray.get(0);//默认只取第一个font
            return dir + filename;
        }

        // An empty string means "no file on disk"; callers test it with `TextUtils.isEmpty` to
        // choose `NotAvailable`.
        return "";
    }

    /* ============================================================================================
     * 网络字体状态管理器
     * ============================================================================================ */
    // 字体状态对象信息。
    public static enum FontStatus {
        /**
         * In this code `IsDownloading` is set only by the `DownloadingInfo` constructor. A
         * finished download chooses between the other two states by checking the disk, and
         * `deleteFont` sets `NotAvailable`.
         */
        NotAvailable,  // 字体不可用，需要下载字体文件
        IsAvailable,   // 字体可以用，可以加载字体文件
        IsDownloading; // 字体正在下载中
    }

    /**
     * Mutable on purpose: `setFontInfos` rebinds `fontInfo` in place to the matching entry of a
     * new catalog, keeping the status object.
     */
    public static class FontStatusInfo {
        public FontStatus fontStatus;
        public FontInfo fontInfo;

        public FontStatusInfo(FontInfo fontInfo, FontStatus fontStatus) {
            this.fontInfo = fontInfo;
            this.fontStatus = fontStatus;
        }
    }

    /**
     * Stored in `sFontStatus` while a download runs; code that casts a status to this type relies
     * on `IsDownloading` coming only from this constructor.
     */
    public static class DownloadingInfo extends FontStatusInfo {
        /**
         * `downloaded` and `percent` follow the progress callbacks, `totalSize` comes from the
         * start callback, and `onFinish` sets `percent` to 100.
         */
        public long downloaded;
        public long totalSize;
        public int percent;
        /**
         * `tmpFile` is set only once the download finishes, and `request` is set before queuing;
         * `setFontInfos` uses both to cancel and clean up a dropped font.
         */
        protected String tmpFile;
        protected DownloadRequest request;

        public DownloadingInfo(FontInfo fontInfo) {
            super(fontInfo, FontStatus.IsDownloading);
        }
    }

    // Font字体状态变更通知。
    public static final int WhatFontList = 1;
    public static final int WhatFontStatus = 2;
    /**
     * Built from the `webapi_font_type` resource formatted with "Label", and never null thanks to
     * `nonNull`.
     */
    public static final String sWebAPI = StringUtils.nonNull(
            ResourceUtils.formatString(StringRes.webapi_font_type, StringUtils.nonNull("Label")));

    /* ============================================================================================
     * 自动下载相关函数
     * ============================================================================================ */

    public static int setFontInfos(String json) {
        // Returns -1 for empty or unparseable JSON; otherwise it returns the result of the object
        // overload.
        if (TextUtils.isEmpty(json)) {
            return -1;
        }

        FontInfos fontInfos = Base.parse(json, FontInfos.class);
        if (fontInfos == null) {
            return -1;
        }

        return setFontInfos(fontInfos);
    }

    // 设置指定的字体列表。
    protected static int setFontInfos(FontInfos fontInfos) {
        // Returns -1 for null input or, after init, an unchanged catalog. It returns 0 for a
        // changed catalog with no downloads started, or before init. A positive count means that
        // many downloads were started or already running.
        if (fontInfos == null || fontInfos.items == null) {
            return -1;
        }
        int downloadCount = -1;

        // 加入其他字体分组
        List<FontInfo> otherFontList = getOtherFontInfos(fontInfos);
        for (FontInfo fontInfo : otherFontList) {
            fontInfos.items.add(fontInfo);
        }

        boolean isChanged = false;
        synchronized (DzApplication.lock) {
            if (sInitStage >= 2) {
                isChanged = fontInfos.compareTo(sFontInfos) != CResult.Equal;

                if (isChanged) {
                    // Server data has no local versions, so they are carried over. `versionL`
                    // comes from the current catalog and each `fontVersionL` from the existing
                    // status entry of the same lowercased name. For example, server `fontVersion`
                    // "2" with carried `fontVersionL` "1" makes `downloadFonts` fetch the font
                    // again.
                    fontInfos.versionL = sFontInfos.versionL;
                    for (FontInfo fontInfo : fontInfos.items) {
                        String fontkey = StringUtils.toLowerCase(fontInfo.fontName);
                        if (sFontStatus.containsKey(fontkey)) {
                            fontInfo.fontVersionL = sFontStatus.get(fontkey).fontInfo.fontVersionL;
                        } else {
                            // Fonts new to the catalog get a null local version, marking them as
                            // never installed, so `downloadFonts` ignores them.
                            fontInfo.fontVersionL = null;
                        }
                    }
                }
            } else {
                isChanged = true;
            }
        }
        if (isChanged) {
            // Both maps are keyed by StringUtils.toLowerCase. A null value in tempFontStatus marks a
            // font that has no status yet.
            Map<String, FontInfo> tempFontNames = new HashMap<String, FontInfo>();
            Map<String, FontStatusInfo> tempFontStatus = new HashMap<String, FontStatusInfo>();
            for (FontInfo fontInfo : fontInfos.items) {
                tempFontNames.put(StringUtils.toLowerCase(fontInfo.fontName), fontInfo);
                tempFontStatus.put(StringUtils.toLowerCase(fontInfo.fontName), null);
            }

            synchronized (DzApplication.lock) {
                sFontInfos = fontInfos;
                // During init `sFontStatus` is empty and this loop does nothing. Afterwards, a
                // kept font keeps its status object, rebound to the new `FontInfo`. A dropped font
                // falls through: any running download is cancelled and its temp zip deleted 200 ms
                // later, then its font file is deleted by the old entry's name.
                for (String fontkey : sFontStatus.keySet()) {
                    FontStatusInfo fontStatus = sFontStatus.get(fontkey);

                    if (tempFontStatus.containsKey(fontkey)) {
                        fontStatus.fontInfo = tempFontNames.get(fontkey);
                        tempFontStatus.put(fontkey, fontStatus);
                        continue;
                    } else if (fontStatus.fontStatus == FontStatus.IsDownloading) {
                        if (((DownloadingInfo) fontStatus).request != null) {
                            ((DownloadingInfo) fontStatus).request.cancel();
                        }
                        final String tmpFile = ((DownloadingInfo) fontStatus).tmpFile;
                        if (!TextUtils.isEmpty(tmpFile)) {
                            HandlerUtils.getMainHandler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            FileUtils.delete(tmpFile);
                                        }
                                    },
                                    200);
                        }
                    }
                    FileUtils.delete(getFontFile(fontStatus.fontInfo));
                }
                // Null entries are fonts with no previous status; their state depends only on
                // whether a matching file is already on disk.
                for (String fontkey : tempFontStatus.keySet()) {
                    FontStatusInfo fontStatusInfo = tempFontStatus.get(fontkey);
                    if (fontStatusInfo == null) {
                        FontStatus fontStatus = TextUtils.isEmpty(getFontFile(tempFontNames.get(fontkey))) ?
                                FontStatus.NotAvailable :
                                FontStatus.IsAvailable;
                        fontStatusInfo = new FontStatusInfo(tempFontNames.get(fontkey), fontStatus);
                        tempFontStatus.put(fontkey, fontStatusInfo);
                    }
                }
                // The new status map replaces the old one, and typeface caches are emptied because
                // their `FontInfo` keys belong to the replaced catalog.
                sFontStatus = tempFontStatus;
                sFontCaches.clear();
            }

            // Sent outside the lock with the new catalog object.
            piFontChanged.sendWhatObject(WhatFontList, sFontInfos);
        }

        // Before init finishes, nothing is saved or downloaded, because the catalog was just read
        // from the saved file.
        if (sInitStage >= 2) {
            if (isChanged) {
                saveFontInfos();
            }

            // Passing true skips the permission check, so updates of installed fonts start
            // whenever the catalog is set after init.
            downloadCount = downloadFonts(true);
            if (downloadCount > 0) {
                return downloadCount;
            }
        }
        return isChanged ? 0 : -1;
    }

    /**
     * The manual form: request failures are reported through the listener's default handling, and
     * matching versions still trigger `downloadFonts(true)`.
     */
    public static void checkFontVersion() {
        checkFontVersion(false);
    }

    /**
     * 根据最新的字体版本，判断是否下载新的字体，是否需要安装新版本
     *
     * @param auto true 程序启动时自动检查，false 手动检查
     */
    public static void checkFontVersion(final boolean auto) {
        waitReady();
        Map<String, String> param = new HashMap<String, String>();
        param.put("loginID", sWebAPI);
        if (GlobalManager.sWebApiLanguage) {
            param.put("language", DzApplication.getLanguage().code);
        }
        ApiResult.request(LoginManager.sCloudURL + "/api/version/font", param, RequestMethod.GET, ApiResult.Version.class,
                new ApiResult.Listener<ApiResult.Version>() {

                    @Override
                    public void onFailed(ApiResult apiResult) {
                        if (!auto) {
                            super.onFailed(apiResult);
                        }
                    }

                    @Override
                    public void onSucceed(ApiResult.Version result) {
                        super.onSucceed(result);

                        // 判断本地版本号和服务器版本号是否一致。
                        boolean isChanged;
                        synchronized (DzApplication.lock) {
                            // The catalog version is read under the lock because `setFontInfos`
                            // may replace `sFontInfos` on another thread.
                            isChanged = (!TextUtils.equals(sFontInfos.version, result.version));
                        }
                        if (isChanged) {
                            // A new server version reloads the whole catalog; the toast shows the
                            // number of downloads started, a "finished" message for 0, and nothing
                            // for -1.
                            refreshFontInfos(new OnRefreshFontCallback() {
                                @Override
                                public void onSuccess(int fontCount) {
                                    if (fontCount > 0) {
                                        ToastUtils.show(ResourceUtils.formatString(StringRes.font_refresh_count, fontCount));
                                    } else if (fontCount == 0) {
                                        ToastUtils.show(ResourceUtils.getString(StringRes.font_refresh_over));
                                    }
                                }

                                @Override
                                public void onFailed() {

                                }
                            });
                        } else {
                            // Same version: a manual check passes true and skips the permission
                            // check, while the automatic check at init passes false and needs
                            // `PermissionChecker2` to approve.
                            downloadFonts(!auto);
                        }
                    }
                });


    }

    /**
     * Non-null while a save is pending. Several `saveFontInfos` calls within 100 ms therefore
     * produce a single write of the latest catalog.
     */
    protected static Runnable sAutoSaveRunnable = null;

    // 自动保存字体列表json文件。
    protected static void saveFontInfos() {
        // 100毫秒后自动保存变更文件。
        synchronized (DzApplication.lock) {
            if (sAutoSaveRunnable == null) {
                sAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String json;
                        synchronized (DzApplication.lock) {
                            // The JSON is taken and the pending flag cleared under the lock, so a
                            // change made after this point schedules a new save; the file is
                            // written outside the lock.
                            json = sFontInfos.toString();
                            sAutoSaveRunnable = null;
                        }
                        String language = sFontInfos.language;
                        String dir = CacheDirs.fontDir;
                        FileUtils.writeText(dir + fnFonts_startName + language + fnFonts_endExt, json);
                    }
                };
                HandlerUtils.getMainHandler().postDelayed(sAutoSaveRunnable, 100);
            }
        }
    }

    /**
     * Polls every 50 ms while the stage is 1, and returns at once at stage 0 (`init` never called)
     * or 2. An interrupt or other exception ends the wait early.
     */
    protected static void waitReady() {
        while (sInitStage == 1) {
            try {
                Thread.sleep(50);
            } catch (Throwable e) {
                break;
            }
        }
    }

    public static FontStatusInfo getFontStatus(FontInfo fontInfo) {
        if (fontInfo == null) {
            return null;
        }
        return getFontStatus(fontInfo.fontName);
    }

    /**
     * Returns null for an empty name or a font missing from the catalog; otherwise it returns the
     * live status object, which other threads may change or replace.
     */
    public static FontStatusInfo getFontStatus(String fontName) {
        if (TextUtils.isEmpty(fontName)) {
            return null;
        }
        waitReady();
        String fontkey = StringUtils.toLowerCase(fontName);
        synchronized (DzApplication.lock) {
            if (!sFontStatus.containsKey(fontkey)) {
                return null;
            }
            return sFontStatus.get(fontkey);
        }
    }

    public static DownloadingInfo downloadFont(FontInfo fontInfo) {
        if (fontInfo == null) {
            return null;
        }
        return downloadFont(fontInfo.fontName);
    }

    public static DownloadingInfo downloadFont(final String fontName) {
        if(TextUtils.isEmpty(fontName)){
            return null;
        }
        // Because the name is added to the requested set right below, a second call is normally
        // refused here. The `IsDownloading` branch is reached only when the records were cleared
        // while a download ran, as `downloadFonts` does.
        if (!needDownload(fontName)) {
            return null;
        }
        FontStatusInfo fontStatus = getFontStatus(fontName);
        if (fontStatus == null) {
            return null;
        }
        addFontToWillAutoDownloadFontNameDict(fontName);

        if (fontStatus.fontStatus == FontStatus.IsDownloading) {
            return (DownloadingInfo) fontStatus;
        }

        final DownloadingInfo downloadingInfo = new DownloadingInfo(fontStatus.fontInfo);
        String downloadURL = downloadingInfo.fontInfo.downloadURL;
        if (StringUtils.isEmpty(downloadURL)) {
            // Without a catalog URL, the zip is fetched from `sCloudURL` + "/font/" + URL-encoded
            // font name + ".zip".
            downloadURL = LoginManager.sCloudURL + "/font/" + StringUtils.encodeUrl(fontStatus.fontInfo.fontName) + ".zip";
        }
        String dir = CacheDirs.tempDir;
        String filename = DzApplication.createTempFileName(dir, ".zip");
        final DownloadRequest request = NoHttp.createDownloadRequest(downloadURL, dir, filename, false, false);
        RequestHelper.prepareRequest(request, false);
        downloadingInfo.request = request;
        Log.info("FontManager.downloadFont(" + fontStatus.fontInfo.fontName + ") start ...");
        // Every download uses id 1, so this listener identifies its font through the captured
        // `downloadingInfo`, not through the id.
        NoHttp.getDownloadQueueInstance().add(1, request, new DownloadListener() {
            @Override
            public void onDownloadError(int id, Exception e) {
                // A failed transfer goes through the same status rebuild as a completed one, then
                // shows a network error toast.
                onFinish(false);
            }

            @Override
            public void onStart(int id, boolean isResume, long rangeSize, Headers h, long allCount) {
                downloadingInfo.totalSize = allCount;
                downloadingInfo.downloaded = 0;
                downloadingInfo.percent = 0;
                piFontChanged.sendWhatObject(WhatFontStatus, downloadingInfo);
            }

            @Override
            public void onProgress(int i, int position, long l, long total) {
                downloadingInfo.downloaded = l;
                downloadingInfo.percent = position;
                piFontChanged.sendWhatObject(WhatFontStatus, downloadingInfo);
            }

            @Override
            public void onFinish(int id, String fileName) {
                // When the size was unknown at start, `downloaded` keeps its last progress value,
                // but `percent` is forced to 100.
                if (downloadingInfo.totalSize > 0) {
                    downloadingInfo.downloaded = downloadingInfo.totalSize;
                }
                downloadingInfo.percent = 100;
                downloadingInfo.tmpFile = fileName;
                FontInfo downloadFontInfo = downloadingInfo.fontInfo;
                if (downloadFontInfo != null && !fontNameMap.containsKey(downloadFontInfo.fontName)) {
                    fontNameMap.put(downloadFontInfo.fontName, downloadFontInfo.fontNameL);
                }
                piFontChanged.sendWhatObject(WhatFontStatus, downloadingInfo);

                // Unpacking and moving files run on a worker thread, off the download callback.
                MessageWorkThread workThread = new MessageWorkThread() {
                    @Override
                    public void loop() {
                        boolean isSucceed = false;
                        String tmpForler = CacheDirs.tempDir + downloadingInfo.fontInfo.fontName;
                        // The font name becomes part of the unpack folder and target path, so both
                        // are checked to stay inside their directories. A name that resolves
                        // outside `tempDir` or `fontDir` fails the download without touching files
                        // there.
                        boolean isTmpInDir = isInDir(CacheDirs.tempDir, tmpForler);
                        do {
                            if (!isTmpInDir) {
                                break;
                            }
                            // 使用GBK编码
                            if (!FileUtils.unzip(downloadingInfo.tmpFile, tmpForler, "GBK")) {
                                break;
                            }
                            // The first extracted file named `fontName` with any extension becomes
                            // the installed font, keeping its own extension in the font directory.
                            String srcfile = FileUtils.findFile(tmpForler, downloadingInfo.fontInfo.fontName + ".*");
                            if (TextUtils.isEmpty(srcfile)) {
                                break;
                            }
                            String dstfile = CacheDirs.fontDir + FileUtils.getName(srcfile);
                            if (!isInDir(CacheDirs.fontDir, dstfile)) {
                                break;
                            }
                            // 删除同名字体文件。
                            FileUtils.delete(dstfile);
                            if (!FileUtils.moveFile(srcfile, dstfile)) {
                                break;
                            }
                            isSucceed = true;

                            synchronized (DzApplication.lock) {
                                // The new file counts as installed at the server's version. The
                                // catalog's local version is raised only when every installed font
                                // (non-null `fontVersionL`) matches its server version. For
                                // example, A "2"/"2" plus B "1"/"2" keeps `versionL` unchanged,
                                // while never-installed fonts are ignored.
                                downloadingInfo.fontInfo.fontVersionL = downloadingInfo.fontInfo.fontVersion;
                                boolean isAllUpdated = true;
                                for (FontInfo fontInfo : sFontInfos.items) {
                                    if (fontInfo.fontVersionL != null) {
                                        if (!TextUtils.equals(fontInfo.fontVersionL, fontInfo.fontVersion)) {
                                            isAllUpdated = false;
                                            break;
                                        }
                                    }
                                }
                                if (isAllUpdated) {
                                    sFontInfos.versionL = sFontInfos.version;
                                }
                                saveFontInfos();
                            }
                        } while (false);
                        // The unpack folder is deleted only when it passed the directory check,
                        // but the downloaded zip is always deleted.
                        if (isTmpInDir) {
                            FileUtils.delete(tmpForler);
                        }
                        FileUtils.delete(downloadingInfo.tmpFile);
                        onFinish(isSucceed);
                    }
                };
                workThread.start(4);
            }

            private void onFinish(boolean isSucceed) {
                // The final status reflects whether a matching file now exists in the font
                // directory, independent of `isSucceed`.
                FontStatus fontStatus = TextUtils.isEmpty(getFontFile(downloadingInfo.fontInfo)) ?
                        FontStatus.NotAvailable :
                        FontStatus.IsAvailable;
                FontStatusInfo fontStatusInfo = new FontStatusInfo(downloadingInfo.fontInfo, fontStatus);
                synchronized (DzApplication.lock) {
                    sFontStatus.put(StringUtils.toLowerCase(downloadingInfo.fontInfo.fontName), fontStatusInfo);
                }
                // On success the name moves from the requested set to the downloaded set. On
                // failure it is only removed from the requested set, so a later call can retry.
                if (isSucceed) {
                    removeFontToWillAutoDownloadFontNameDict(fontName);
                    addFontToDidAutoDownloadedFontNameDict(fontName);
                    piFontChanged.sendWhatObject(WhatFontStatus, fontStatusInfo);
                } else {
                    removeFontToWillAutoDownloadFontNameDict(fontName);
                    ToastUtils.show(StringRes.file_download_net_error);
                }
                Log.info("FontManager.downloadFont(" + downloadingInfo.fontInfo.fontName + ") " + (isSucceed ? "success." : "failed!"));
            }

            @Override
            public void onCancel(int i) {

            }
        });
        // Registered after queuing, so `getFontStatus` reports `IsDownloading` until `onFinish`
        // replaces the entry.
        synchronized (DzApplication.lock) {
            sFontStatus.put(StringUtils.toLowerCase(fontName), downloadingInfo);
        }
        piFontChanged.sendWhatObject(WhatFontStatus, downloadingInfo);
        return downloadingInfo;
    }

    /**
     * Passing false requires permission first, while true skips the check. It then scans the
     * catalog for installed fonts (non-null `fontVersionL`) whose local version differs from the
     * server's. It returns how many downloads were started or already running.
     */
    protected static int downloadFonts(boolean isCheckRemove) {
        int count = 0;
        if (!isCheckRemove && !PermissionChecker2.check(DzApplication.getContext())) {
            return count;
        }
        synchronized (DzApplication.lock) {
            for (FontInfo fontInfo : sFontInfos.items) {
                if (fontInfo.fontVersionL != null && !TextUtils.equals(fontInfo.fontVersionL, fontInfo.fontVersion)) {
                    // An installed font is on the downloaded record, which downloadFont would skip.
                    removeFontFromDowmloadDict(fontInfo.fontName);
                    if (downloadFont(fontInfo) != null) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Deletes the ".ttf", ".otf" and ".ttc" files named after the font, each only after the
     * directory check. It then marks the status `NotAvailable` in place and clears both records so
     * the font can be downloaded again.
     */
    public static void deleteFont(FontInfo fontInfo) {
        if (fontInfo == null) {
            return;
        }
        String fileName = fontInfo.fontName;
        String fontDir = CacheDirs.fontDir;
        String ttfFile = fontDir + fileName + ".ttf";
        String otfFile = fontDir + fileName + ".otf";
        String ttcFile = fontDir + fileName + ".ttc";

        if (isInDir(fontDir, ttfFile)) {
            FileUtils.delete(ttfFile);
        }
        if (isInDir(fontDir, otfFile)) {
            FileUtils.delete(otfFile);
        }
        if (isInDir(fontDir, ttcFile)) {
            FileUtils.delete(ttcFile);
        }

        String fontkey = StringUtils.toLowerCase(fileName);
        synchronized (DzApplication.lock) {
            if (sFontStatus.containsKey(fontkey)) {
                sFontStatus.get(fontkey).fontStatus = FontStatus.NotAvailable;
            }
        }
        removeFontFromDowmloadDict(fileName);

        // Sends only the message code, with no catalog object, unlike the notification in
        // `setFontInfos`.
        piFontChanged.sendWhat(WhatFontList);
    }

}
