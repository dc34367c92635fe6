/*
 * Keeps three maps of tobacco records in static fields and loads and saves them as JSON files
 * under the private path plus a sub-path given by the caller. Loads parse each file outside
 * DzApplication.lock and swap the results in under it. saveTobaccos batches save requests into one
 * delayed task on the main handler; that task snapshots all three maps under the lock and writes
 * the files after releasing it. fini writes a posted save at once, so the latest changes reach
 * disk before shutdown.
 */
package com.syrovia.ycjqgl.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzLog;
import com.syrovia.common.FileUtils;
import com.syrovia.view.HandlerUtils;
import com.syrovia.ycjqgl.model.ITobacco;

import java.util.HashMap;
import java.util.Map;

public class TobaccoManager {
    public static final DzLog Log = DzLog.getLogger("TobaccoManager");

    public static final String fnTobacco = "TobaccoMap.bin";// 全国各级别的卷烟信息
    public static final String fnLocalCountyTobacco = "LocalCountyTobaccoMap";// 本县（区）所在地市的所有区、县的卷烟
    public static final String fnLocalTobacco = "LocalTobaccoMap.bin";// 本地卷烟信息
    /**
     * The three maps are read and replaced under DzApplication.lock, and loadTobaccos may swap in
     * a new map object, so a reference kept across a load can point at an old map.
     */
    public static Map<String, ITobacco.Tobacco> mTobaccoMap = new HashMap<String, ITobacco.Tobacco>();
    public static Map<String, ITobacco.Tobacco> mLocalCountyTobaccoMap = new HashMap<String, ITobacco.Tobacco>();
    public static Map<String, ITobacco.Tobacco> mLocalTobaccoMap = new HashMap<String, ITobacco.Tobacco>();

    public static void init(Context context, String subPath) {
        // 读取缓存的各级别住处包
        loadTobaccos(subPath);
    }

    /**
     * The task is unposted before it runs, so it writes only once. run takes DzApplication.lock
     * again, which the reentrant monitor allows, and the file writes then happen while the caller
     * still holds the lock.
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

    public static void loadTobaccos(String subPath) {
        Map<String, ITobacco.Tobacco> tobaccoMap = null;
        Map<String, ITobacco.Tobacco> localCountyTobaccoMap = null;
        Map<String, ITobacco.Tobacco> localTobaccoMap = null;

        // saveTobaccos builds the same directory, so load and save must be given the same subPath
        // to use the same files.
        String dir = GlobalManager.sPrivatePath + subPath;
        try {
            // 读取缓存的各级别住处包
            tobaccoMap = JSON.parseObject(FileUtils.readText(dir + "/" + fnTobacco),
                    new TypeReference<Map<String, ITobacco.Tobacco>>() {
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // 读取缓存的本县（区）所在地市的所有区、县的卷烟
            localCountyTobaccoMap = JSON.parseObject(FileUtils.readText(dir + "/" + fnLocalCountyTobacco),
                    new TypeReference<Map<String, ITobacco.Tobacco>>() {
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // 读取本地卷烟
            localTobaccoMap = JSON.parseObject(FileUtils.readText(dir + "/" + fnLocalTobacco),
                    new TypeReference<Map<String, ITobacco.Tobacco>>() {
                    });
        } catch (Exception e) {
            // Each file has its own try, so a failure only clears the map of that file.
            e.printStackTrace();
        }
        // A failed map is cleared in place, keeping the old object, while a parsed one replaces
        // the reference. For example, if only the fnTobacco file exists, mTobaccoMap gets a new
        // map and the other two become empty.
        synchronized (DzApplication.lock) {
            if (tobaccoMap == null) mTobaccoMap.clear();
            else mTobaccoMap = tobaccoMap;
            if (localCountyTobaccoMap == null) mLocalCountyTobaccoMap.clear();
            else mLocalCountyTobaccoMap = localCountyTobaccoMap;
            if (localTobaccoMap == null) mLocalTobaccoMap.clear();
            else mLocalTobaccoMap = localTobaccoMap;
        }
    }

    public static void saveTobaccos(final String subPath) {
        synchronized (DzApplication.lock) {
            // 延迟 100ms 保存，期间的多次保存请求只执行一次
            if (sAutoSaveRunnable == null) {
                // The first call that creates the task fixes subPath; calls made while the task is
                // pending change nothing, even if they pass another subPath.
                sAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String tobaccoInfo = null;
                        String localCountyInfo = null;
                        String localTobaccoInfo = null;

                        synchronized (DzApplication.lock) {
                            // The field is cleared first, so a save requested during the writes
                            // below posts a new task instead of being dropped.
                            sAutoSaveRunnable = null;
                            // 各级别住处包
                            tobaccoInfo = JSON.toJSONString(mTobaccoMap);
                            // 本县（区）所在地市的所有区、县的卷烟
                            localCountyInfo = JSON.toJSONString(mLocalCountyTobaccoMap);
                            // 本地卷烟
                            localTobaccoInfo = JSON.toJSONString(mLocalTobaccoMap);
                        }
                        // The strings were taken under the lock, so the writes run outside it and
                        // do not hold back other threads.
                        FileUtils.createDirectory(GlobalManager.sPrivatePath + subPath);
                        String dir = GlobalManager.sPrivatePath + subPath;
                        FileUtils.writeText(dir + "/" + fnTobacco, tobaccoInfo);
                        FileUtils.writeText(dir + "/" + fnLocalCountyTobacco, localCountyInfo);
                        FileUtils.writeText(dir + "/" + fnLocalTobacco, localTobaccoInfo);
                    }
                };
                HandlerUtils.getMainHandler().postDelayed(sAutoSaveRunnable, 100);
            }
        }
    }

    protected static Runnable sAutoSaveRunnable;
}
