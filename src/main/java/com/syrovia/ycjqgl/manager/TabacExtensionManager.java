/*
 * Caches a list of tobacco extension records in memory and persists it as one file in a folder
 * named by uuid under the private path. init loads the list, saveTabacExtensions coalesces save
 * requests into a single write posted to the main handler after 100 ms, and fini writes anything
 * still pending before exit. DzApplication.lock guards swapping the list and turning it into text.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 本地缓存的管理类。
 */
public class TabacExtensionManager {
    /**
     * 打印日志。
     */
    public static final DzLog Log = DzLog.getLogger("TabacExtensionManager");

    /**
     * 卷烟扩展信息缓存的文件名。
     */
    public static final String fnTabacExtension = "TabacExtension.bin";

    /**
     * 卷烟扩展信息缓存。
     */
    public static List<ITobacco.TabacExtension> mTabacExtensionList = new ArrayList<>();

    /**
     * 从缓存中读入卷烟扩展信息。
     */
    public static void init(Context context, String uuid) {
        loadTabacExtensions(uuid);
    }

    /**
     * 从缓存中读入卷烟扩展信息。
     */
    private static void loadTabacExtensions(String uuid) {
        List<ITobacco.TabacExtension> tobaccoList = null;
        try {
            // A read failure or text that does not parse as a list of TabacExtension is printed
            // and leaves tobaccoList null.
            tobaccoList = JSON.parseObject(FileUtils.readText(com.syrovia.cloud.GlobalManager.sPrivatePath + uuid + "/" + fnTabacExtension), new TypeReference<List<ITobacco.TabacExtension>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (DzApplication.lock) {
            if (tobaccoList == null) {
                // When nothing was loaded the existing list is cleared in place; otherwise it is
                // replaced by the parsed list, which outside references to the old list will not
                // see.
                mTabacExtensionList.clear();
            } else {
                mTabacExtensionList = tobaccoList;
            }
        }
    }


    /**
     * Pending save; it stays set between scheduling and the start of the runnable.
     */
    protected static Runnable sAutoSaveRunnable;

    /**
     * 延迟保存卷烟扩展信息缓存。
     */
    public static void saveTabacExtensions(String uuid) {
        synchronized (DzApplication.lock) {
            // While a write is pending, further calls do nothing, so every call in the window
            // writes to the path of the first uuid.
            if (sAutoSaveRunnable == null) {
                sAutoSaveRunnable = () -> {
                    String content;
                    synchronized (DzApplication.lock) {
                        // Nulled before the list is serialized, so a save requested during the
                        // file write is scheduled again rather than skipped.
                        sAutoSaveRunnable = null;
                        content = JSON.toJSONString(mTabacExtensionList);
                    }
                    // The folder for the uuid is made before writing, and neither file call holds
                    // the lock.
                    FileUtils.createDirectory(com.syrovia.cloud.GlobalManager.sPrivatePath + uuid);
                    FileUtils.writeText(com.syrovia.cloud.GlobalManager.sPrivatePath + uuid + "/" + fnTabacExtension, content);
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
                // Performs the write synchronously on the calling thread inside the lock; the
                // runnable can reenter the same monitor, so this does not block.
                sAutoSaveRunnable.run();
                sAutoSaveRunnable = null;
            }
        }
    }
}
