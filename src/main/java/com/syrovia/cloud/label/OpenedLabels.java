/*
 * Keeps the recently opened label files, newest first, together with a map from file path to the
 * same entries. Both are shared static state guarded by DzApplication.lock. The list is loaded
 * once from a JSON file in the private folder and changed by onLabelOpened and delete. It is
 * written back by a save delayed on the main handler, so a burst of changes becomes one write, and
 * closeRunnable flushes a pending save. Changes are announced through piOpenedChange, and
 * getShownOpenedLabels filters entries for display by file existence and the current login.
 */
package com.syrovia.cloud.label;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzTime;
import com.syrovia.common.StringUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.HandlerHelper;
import com.syrovia.view.HandlerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenedLabels {

    /**
     * One recent-file record as stored in the JSON file. The login fields are filled only for
     * paths containing "Remote", and they decide who may see the entry.
     */
    public static class OpenedInfo {
        @JSONField
        public String filePath;
        //对旧版本兼容
        @JSONField
        public String fileName;
        //对旧版本兼容
        @JSONField
        public String labelPath;
        @JSONField
        public String openTime;

        @JSONField
        public int loginType;
        @JSONField
        public String factoryName;
        @JSONField
        public String userID;

        /**
         * Records without filePath are rebuilt by joining labelPath and fileName directly, with no
         * separator added.
         */
        public String getFilePath() {
            if (StringUtils.isEmpty(filePath))
                return labelPath + fileName;
            return filePath;
        }
    }

    //json文件名
    public static final String fnOpened = "OpenedLabels.bin";
    public static final int WhatOpenedChanged = 9;

    //最近打开的文件列表
    private static final ArrayList<OpenedInfo> sOpenedLabels = new ArrayList<OpenedInfo>();
    /**
     * Keyed by full file path and holding the same objects as sOpenedLabels. Both change together
     * under DzApplication.lock.
     */
    private static final Map<String, OpenedInfo> sOpenedInfos = new HashMap<String, OpenedInfo>();
    //最近一次找到的、仍然存在的最近打开文件
    public static String sLastRecentOpened = null;

    protected static Runnable sAutoSaveOpenedRunnable = null;

    /**
     * 是否已经加载最近打开的标签列表
     */
    protected static boolean sHasLoadOpenedLabels = false;

    /**
     * Cancels a pending delayed save and runs it at once on the calling thread, so the list is
     * written immediately.
     */
    public static void closeRunnable() {
        synchronized (DzApplication.lock) {
            if (sAutoSaveOpenedRunnable != null) {
                HandlerUtils.getMainHandler().removeCallbacks(sAutoSaveOpenedRunnable);
                sAutoSaveOpenedRunnable.run();
                sAutoSaveOpenedRunnable = null;
            }
        }
    }

    public static final HandlerHelper piOpenedChange = new HandlerHelper();

    public static void delete(String file) {
        if (StringUtils.isEmpty(file))
            return;

        List<String> files = new ArrayList<>();
        files.add(file);
        delete(files);

    }

    /**
     * Removes each path from both collections; unknown paths leave the list unchanged. A save and
     * a change message follow even when nothing was removed.
     */
    public static void delete(List<String> files) {
        if (files == null || files.size() <= 0)
            return;

        synchronized (DzApplication.lock) {
            for (int i = 0; i < files.size(); i++) {
                String file = files.get(i);
                OpenedInfo lastInfo = sOpenedInfos.get(file);
                sOpenedLabels.remove(lastInfo);
                sOpenedInfos.remove(file);
            }
        }

        saveOpenedLabels();
        piOpenedChange.sendWhat(WhatOpenedChanged);
    }

    /**
     * These return the live collections, which the other methods read and change only while
     * holding DzApplication.lock.
     */
    public static Map<String, OpenedInfo> getOpenedInfosMap() {
        return sOpenedInfos;
    }

    public static List<OpenedInfo> getOpenedLabels() {
        return sOpenedLabels;
    }

    /**
     * Works on a copy taken under the lock and keeps only files that exist. Paths containing
     * "Remote" need a login. Records saved without login details are shown to any logged-in user.
     * Otherwise a type 1 login on both sides matches on factoryName, any other non-zero current
     * login type matches on userID, and login type 0 sees none of them.
     */
    public static List<OpenedInfo> getShownOpenedLabels() {
        List<OpenedInfo> sShownLabels = new ArrayList<>();

        List<OpenedInfo> infoList;
        synchronized (DzApplication.lock) {
            infoList = new ArrayList<>(getOpenedLabels());
        }

        Login.LoginResult loginResult = LoginManager.getLoginResult();
        for (OpenedInfo info : infoList) {
            if (info == null)
                continue;
            String path = info.getFilePath();
            if (!FileUtils.exists(path))
                continue;

            if (path.contains("Remote")) {
                if (loginResult == null)
                    continue;

                if (info.loginType == 0 && StringUtils.isEmpty(info.factoryName) &&
                        StringUtils.isEmpty(info.userID)) {
                    if (FileUtils.exists(path)) {
                        sShownLabels.add(info);
                    }
                    continue;
                }

                boolean equal;
                if (loginResult.loginType == 1 && info.loginType == 1) {
                    equal = StringUtils.isEqual(info.factoryName, loginResult.factoryName);
                } else if (loginResult.loginType != 0) {
                    equal = StringUtils.isEqual(info.userID, loginResult.userID);
                } else {
                    equal = false;
                }

                if (equal) {
                    if (FileUtils.exists(path)) {
                        sShownLabels.add(info);
                    }
                }

            } else {
                if (FileUtils.exists(path)) {
                    sShownLabels.add(info);
                }
            }
        }

        return sShownLabels;
    }

    public static String getOpenedTime(String file) {
        synchronized (DzApplication.lock) {
            if (sOpenedInfos.containsKey(file))
                return sOpenedInfos.get(file).openTime;
            else
                return null;
        }
    }

    public static String getRecentOpened() {
        return getRecentOpened(null);
    }


    /**
     * Returns the first entry, newest first, whose file exists. With a prefix it tests the entry's
     * file name inside that folder instead. The result, or null, is also kept in
     * sLastRecentOpened.
     */
    public static String getRecentOpened(String filePrefix) {
        synchronized (DzApplication.lock) {
            String fileName;
            final int count = sOpenedLabels.size();
            for (int i = 0; i < count; i++) {
                if (StringUtils.isEmpty(filePrefix)) {
                    fileName = sOpenedLabels.get(i).getFilePath();
                } else {
                    //filePrefix不为空时，在该目录下查找同名文件
                    fileName = filePrefix + FileUtils.getName(sOpenedLabels.get(i).getFilePath());
                }
                if (FileUtils.exists(fileName)) {
                    sLastRecentOpened = fileName;
                    return fileName;
                }
            }
        }

        sLastRecentOpened = null;
        return null;
    }

    /**
     * The recent file is announced on every call, even when the list was already loaded.
     */
    public static void loadOpenedLabels() {
        loadOpenedLabelsOnly();
        LabelsManager.sLocalLabels.piLabelChanged.sendWhatObject(WhatOpenedChanged, getRecentOpened());
    }

    /**
     * Loads at most once. The file is read and parsed outside the lock, then the flag is checked
     * again inside it, so a load that finished meanwhile is not replaced. Missing or malformed
     * JSON leaves an empty list but still marks it loaded.
     */
    protected static boolean loadOpenedLabelsOnly() {
        if (sHasLoadOpenedLabels) {
            return false;
        }

        String json = FileUtils.readText(GlobalManager.sPrivatePath + fnOpened);
        List<OpenedInfo> infos = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                infos = JSON.parseArray(json, OpenedInfo.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        synchronized (DzApplication.lock) {
            if (sHasLoadOpenedLabels) {
                return false;
            }

            sOpenedLabels.clear();
            sOpenedInfos.clear();

            if (infos != null) {
                sOpenedLabels.addAll(infos);
                for (OpenedInfo info : sOpenedLabels) {
                    final String filePath = info.getFilePath();
                    String recentFile = FileUtils.getName(filePath);
                    // Any entry keyed by the bare file name is dropped before this record is keyed
                    // by its full path.
                    sOpenedInfos.remove(recentFile);
                    sOpenedInfos.put(filePath, info);
                }
            }
            return (sHasLoadOpenedLabels = true);
        }
    }

    public static void onLabelOpened(String labelPath) {
        // Loading first stops a later first load from clearing the entry added here.
        loadOpenedLabelsOnly();
        if (StringUtils.isEmpty(labelPath))
            return;

        synchronized (DzApplication.lock) {
            // Reopening the newest entry changes and saves nothing, though the message is still
            // sent. Otherwise any older record for the path is removed, and a fresh one with the
            // current time goes to the front.
            if (sOpenedLabels.isEmpty() || !StringUtils.isEqual(sOpenedLabels.get(0).getFilePath(), labelPath)) {
                if (sOpenedInfos.containsKey(labelPath)) {
                    OpenedInfo lastInfo = sOpenedInfos.get(labelPath);
                    sOpenedLabels.remove(lastInfo);
                    sOpenedInfos.remove(labelPath);
                }

                OpenedInfo info = new OpenedInfo();
                info.filePath = labelPath;
                info.openTime = DzTime.nowString();

                if (StringUtils.contains(labelPath, "Remote")) {
                    Login.LoginResult result = LoginManager.getLoginResult();
                    if (result != null && result.isSuccessLogin()) {
                        info.loginType = result.loginType;
                        info.factoryName = result.factoryName;
                        info.userID = result.userID;
                    }
                }

                sOpenedLabels.add(0, info);
                sOpenedInfos.put(labelPath, info);
                saveOpenedLabels();
            }
        }

        piOpenedChange.sendWhat(WhatOpenedChanged);
    }

    /**
     * Schedules one write 100 ms later, and further calls add nothing while it is pending. The
     * runnable clears the field and serializes the list under the lock, then writes the file
     * outside it.
     */
    protected static void saveOpenedLabels() {
        synchronized (DzApplication.lock) {
            if (sAutoSaveOpenedRunnable == null) {
                sAutoSaveOpenedRunnable = new Runnable() {
                    public void run() {
                        String json = null;
                        synchronized (DzApplication.lock) {
                            sAutoSaveOpenedRunnable = null;
                            json = JSON.toJSONString(sOpenedLabels, false);
                        }
                        FileUtils.writeText(GlobalManager.sPrivatePath + fnOpened, json);
                    }
                };
                HandlerUtils.getMainHandler().postDelayed(sAutoSaveOpenedRunnable, 100);
            }
        }
    }
}
