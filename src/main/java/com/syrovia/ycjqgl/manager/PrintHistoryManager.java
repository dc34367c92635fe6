/*
 * Keeps a print history in memory as a map from string keys to maps of tobacco entries, stored in
 * a file inside a folder named by uuid under the private path. loadPrintHistory replaces or
 * empties the map, and savePrintHistory batches requests into one write posted to the main handler
 * 100 ms later. fini flushes a write that is still pending. The map swap and its serialization
 * take DzApplication.lock.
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
 * 打印历史管理类.
 */
public class PrintHistoryManager {
    /**
     * 打印日志。
     */
    public static final DzLog Log = DzLog.getLogger("PrintHistoryManager");

    /**
     * 缓存的打印历史文件名。
     */
    public static final String fnPrintHistory = "PrintHistoryMap.bin";

    /**
     * 打印历史记录。
     */
    public static Map<String, Map<String, ITobacco.Tobacco>> mPrintHistoryMap = new HashMap<>();

    /**
     * 从缓存中读入打印历史。
     */
    public static void init(Context context, String uuid) {
        loadPrintHistory(uuid);
    }

    /**
     * 从缓存中读入打印历史。
     */
    public static void loadPrintHistory(String uuid) {
        Map<String, Map<String, ITobacco.Tobacco>> printHistoryMap = null;
        try {
            // A missing file, or text that cannot be parsed into the nested map type, ends in the
            // catch and leaves printHistoryMap null.
            printHistoryMap = JSON.parseObject(FileUtils.readText(com.syrovia.cloud.GlobalManager.sPrivatePath + uuid + "/" + fnPrintHistory), new TypeReference<Map<String, Map<String, ITobacco.Tobacco>>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (DzApplication.lock) {
            if (printHistoryMap == null) {
                // Null data empties the existing map object; parsed data replaces it, so anyone
                // holding the previous map no longer sees the history.
                mPrintHistoryMap.clear();
            } else {
                mPrintHistoryMap = printHistoryMap;
            }
        }
    }

    /**
     * Holds the scheduled save until its runnable begins, and is null when no write is pending.
     */
    protected static Runnable sAutoSaveRunnable;

    /**
     * 延迟保存打印历史缓存。
     */
    public static void savePrintHistory(String uuid) {
        synchronized (DzApplication.lock) {
            // A second call inside the 100 ms window finds a pending runnable and returns, and the
            // write uses the uuid of the first call.
            if (sAutoSaveRunnable == null) {
                sAutoSaveRunnable = () -> {
                    String content;
                    synchronized (DzApplication.lock) {
                        // Reset before serializing, so a request arriving while the file is
                        // written schedules a fresh save.
                        sAutoSaveRunnable = null;
                        content = JSON.toJSONString(mPrintHistoryMap);
                    }
                    // Creating the uuid folder first lets the write go into a folder that did not
                    // exist yet; both file steps run without the lock.
                    FileUtils.createDirectory(com.syrovia.cloud.GlobalManager.sPrivatePath + uuid);
                    FileUtils.writeText(com.syrovia.cloud.GlobalManager.sPrivatePath + uuid + "/" + fnPrintHistory, content);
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
                // Executes the pending write right here under the lock; reentrancy lets the
                // runnable take the same lock again.
                sAutoSaveRunnable.run();
                sAutoSaveRunnable = null;
            }
        }
    }
}
