package com.syrovia.cloud.operational;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs one-off operations once per version: each operation has a key and a version number, and
 * is due when the version stored for its key is lower (or none is stored). The versions done are
 * kept in OperationalControl.bin in the private folder.
 */
public class OperationalControl {
    public static final String fnOperational = "OperationalControl.bin";

    /**
     * The one instance.
     */
    public static OperationalControl sOpControl = new OperationalControl();

    /**
     * Told whether an operation is due. Both methods do nothing unless overridden.
     */
    public interface OnOperationalNeedUpdateCallback {
        /** The operation is due: its new version has already been recorded. */
        default void onUpdate() {
        }

        /** The operation was done for this version already. */
        default void onNoUpdate() {
        }
    }

    /**
     * key -> the version last done.
     */
    protected Map<String, Integer> mVersions = new HashMap<String, Integer>();

    /**
     * Reads the versions done from the private folder.
     */
    public static void init() {
        Map<String, Integer> versions = null;
        try {
            versions = JSON.parseObject(FileUtils.readText(GlobalManager.sPrivatePath + fnOperational),
                    new TypeReference<Map<String, Integer>>() {
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (DzApplication.lock) {
            sOpControl.mVersions = versions == null ? new HashMap<String, Integer>() : versions;
        }
    }

    /**
     * Writes the versions done.
     */
    public static void fini() {
        sOpControl.save();
    }

    /**
     * Calls onUpdate when the operation key is due at this version (recording the version first),
     * else onNoUpdate. The callback runs on the calling thread.
     */
    public void checkVersion(String key, int version, OnOperationalNeedUpdateCallback callback) {
        boolean needUpdate;
        synchronized (DzApplication.lock) {
            Integer done = mVersions.get(key);
            needUpdate = done == null || done < version;
            if (needUpdate) {
                mVersions.put(key, version);
            }
        }
        if (needUpdate) {
            save();
            if (callback != null) callback.onUpdate();
        } else {
            if (callback != null) callback.onNoUpdate();
        }
    }

    protected synchronized boolean save() {
        String content;
        synchronized (DzApplication.lock) {
            content = JSON.toJSONString(mVersions);
        }
        return FileUtils.writeText(GlobalManager.sPrivatePath + fnOperational, content);
    }
}
