/*
 * Keeps an in-memory map of local tobacco entries keyed by string, loaded from and saved to a file
 * in a folder named by uuid under the private path. Saves are debounced: saveTobaccos schedules a
 * single write on the main handler 100 ms later, further calls made before it runs add nothing,
 * and fini performs a still-pending write at once. Replacing the map and serializing it both
 * happen under DzApplication.lock.
 */
package com.syrovia.ycjqgl.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzLog;
import com.syrovia.common.FileUtils;
import com.syrovia.view.HandlerUtils;
import com.syrovia.ycjqgl.model.ITobacco;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地缓存的管理类。
 */
public class LocalTobaccoManager {
    /**
     * 打印日志。
     */
    public static final DzLog Log = DzLog.getLogger("LocalTobaccoManager");

    /**
     * 本地烟缓存的文件名。
     */
    public static final String fnTobacco = "TobaccoMap.bin";

    /**
     * 本地烟缓存。
     */
    public static Map<String, ITobacco.Tobacco> mTobaccoMap = new HashMap<>();

    /**
     * 从缓存中读入本地烟数据。
     */
    public static void init(Context context, String uuid) {
        loadTobaccos(uuid);
    }

    /**
     * 从缓存中读入本地烟数据。
     */
    public static void loadTobaccos(String uuid) {
        Map<String, ITobacco.Tobacco> tobaccoMap = null;
        try {
            // Any read or parse failure is printed and treated the same as having no data.
            tobaccoMap = JSON.parseObject(FileUtils.readText(com.syrovia.cloud.GlobalManager.sPrivatePath + uuid + "/" + fnTobacco), new TypeReference<Map<String, ITobacco.Tobacco>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (DzApplication.lock) {
            if (tobaccoMap == null) {
                // With no data the current map is emptied in place; otherwise the parsed map
                // replaces it, so references to the old map stop reflecting the cache.
                mTobaccoMap.clear();
            } else {
                mTobaccoMap = tobaccoMap;
            }
        }
    }

    /**
     * Non-null from the moment a save is scheduled until its runnable starts.
     */
    protected static Runnable sAutoSaveRunnable;

    /**
     * 延迟保存本地烟缓存。
     */
    public static void saveTobaccos(String uuid) {
        synchronized (DzApplication.lock) {
            // Only the uuid of the first call in a 100 ms window is captured, so later calls in
            // that window write to the same path.
            if (sAutoSaveRunnable == null) {
                sAutoSaveRunnable = () -> {
                    String content;
                    synchronized (DzApplication.lock) {
                        // Cleared before serializing, so a save requested during the file write
                        // schedules a new write instead of being dropped.
                        sAutoSaveRunnable = null;
                        content = JSON.toJSONString(mTobaccoMap);
                    }
                    // The file work runs outside the lock, and the uuid folder is created before
                    // writing into it.
                    FileUtils.createDirectory(com.syrovia.cloud.GlobalManager.sPrivatePath + uuid);
                    FileUtils.writeText(com.syrovia.cloud.GlobalManager.sPrivatePath + uuid + "/" + fnTobacco, content);
                };
                HandlerUtils.getMainHandler().postDelayed(sAutoSaveRunnable, 100);
            }
        }
    }

    /**
     * 退出时执行尚未完成的保存。
     */
    public static void fini() {
        synchronized (DzApplication.lock) {
            if (sAutoSaveRunnable != null) {
                HandlerUtils.getMainHandler().removeCallbacks(sAutoSaveRunnable);
                // Runs the write on the calling thread while holding the lock; Java monitors are
                // reentrant, so the runnable's own synchronized block does not deadlock.
                sAutoSaveRunnable.run();
                sAutoSaveRunnable = null;
            }
        }
    }
}
