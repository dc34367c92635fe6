/*
 * Holds two version records in static fields and mirrors each one to its own JSON file under the
 * private path plus a sub-path. Loads parse outside DzApplication.lock and assign under it,
 * falling back to a new empty record when reading or parsing fails. Each record has its own
 * delayed save task on the main handler, so saving one record never waits for or cancels the
 * other. fini runs whichever tasks are still posted.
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
import com.syrovia.ycjqgl.model.IVersion;

public class VersionManager {
    public static final DzLog Log = DzLog.getLogger("VersionManager");

    public static final String fnVersion = "Version.bin";
    public static final String fnLocalCityVersion = "LocalCityVersion.bin";
    public static IVersion.Version mVersion = new IVersion.Version();
    public static IVersion.LocalCityVersion mLocalCityVersion = new IVersion.LocalCityVersion();

    /**
     * Only mVersion is loaded here; mLocalCityVersion keeps its default empty record until
     * loadLocalCityVersion is called.
     */
    public static void init(Context context, String subPath) {
        // 读取缓存的版本信息
        loadVersion(subPath);
    }

    /**
     * Runs the saves that are pending, synchronously on the calling thread.
     */
    public static void fini() {
        // run takes DzApplication.lock again, which the reentrant monitor allows. Each task also
        // sets its own field to null, so the assignments after run only repeat that.
        synchronized (DzApplication.lock) {
            if (sAutoSaveRunnable != null) {
                HandlerUtils.getMainHandler().removeCallbacks(sAutoSaveRunnable);
                sAutoSaveRunnable.run();
                sAutoSaveRunnable = null;
            }
            if (sAutoSaveCityRunnable != null) {
                HandlerUtils.getMainHandler().removeCallbacks(sAutoSaveCityRunnable);
                sAutoSaveCityRunnable.run();
                sAutoSaveCityRunnable = null;
            }
        }
    }

    public static void loadVersion(String subPath) {
        IVersion.Version version = null;

        try {
            String filePath = GlobalManager.sPrivatePath + subPath + "/" + fnVersion;
            version = JSON.parseObject(FileUtils.readText(filePath), new TypeReference<IVersion.Version>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (DzApplication.lock) {
            // A failure yields a new empty Version instead of keeping the previous one, so this
            // method never leaves mVersion null.
            if (version == null) mVersion = new IVersion.Version();
            else mVersion = version;
        }
    }

    public static void loadLocalCityVersion(String subPath) {
        IVersion.LocalCityVersion localCityVersion = null;

        try {
            String filePath = GlobalManager.sPrivatePath + subPath + "/" + fnLocalCityVersion;
            localCityVersion = JSON.parseObject(FileUtils.readText(filePath),
                    new TypeReference<IVersion.LocalCityVersion>() {
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (DzApplication.lock) {
            // As in loadVersion, a failed read leaves a new empty record in mLocalCityVersion, not
            // the earlier one.
            if (localCityVersion == null) mLocalCityVersion = new IVersion.LocalCityVersion();
            else mLocalCityVersion = localCityVersion;
        }
    }

    public static void saveVersion(final String subPath) {
        synchronized (DzApplication.lock) {
            // 延迟 100ms 保存，期间的多次保存请求只执行一次
            if (sAutoSaveRunnable == null) {
                // The file path uses the subPath of the first call; later calls inside the 100 ms
                // window change nothing.
                sAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String versionInfo = null;
                        synchronized (DzApplication.lock) {
                            // Nulling the field before the snapshot lets a save requested during
                            // the write post a new task, so that change is written too.
                            sAutoSaveRunnable = null;
                            versionInfo = JSON.toJSONString(mVersion);
                        }
                        String filePath = GlobalManager.sPrivatePath + subPath + "/" + fnVersion;
                        FileUtils.writeText(filePath, versionInfo);
                    }
                };
                HandlerUtils.getMainHandler().postDelayed(sAutoSaveRunnable, 100);
            }
        }
    }

    public static void saveLocalCityVersion(final String subPath) {
        synchronized (DzApplication.lock) {
            // This batches requests the same way saveVersion does but with its own field, so a
            // pending version save does not swallow this one.
            if (sAutoSaveCityRunnable == null) {
                sAutoSaveCityRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String localTobaccoInfo = null;

                        synchronized (DzApplication.lock) {
                            sAutoSaveCityRunnable = null;
                            localTobaccoInfo = JSON.toJSONString(mLocalCityVersion);
                        }
                        // The write happens after the lock is released and uses the string
                        // snapshot taken above.
                        String filePath = GlobalManager.sPrivatePath + subPath + "/" + fnLocalCityVersion;
                        FileUtils.writeText(filePath, localTobaccoInfo);
                    }
                };
                HandlerUtils.getMainHandler().postDelayed(sAutoSaveCityRunnable, 100);
            }
        }
    }

    /**
     * Non-null while a save of mVersion is posted and has not yet run.
     */
    protected static Runnable sAutoSaveRunnable;

    /**
     * Non-null while a save of mLocalCityVersion is posted and has not yet run.
     */
    protected static Runnable sAutoSaveCityRunnable;

}
