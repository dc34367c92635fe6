package com.syrovia.common;

import java.io.File;

/**
 * 目录工具类. Creating, copying and deleting folders are FileUtils' createDirectory, copyFile and
 * delete.
 */
public class DirUtils {
    /**
     * Whether path names an existing folder; false for null or empty.
     */
    public static boolean isDirectory(String path) {
        if (StringUtils.isEmpty(path)) return false;
        return new File(path).isDirectory();
    }

    /**
     * The files and folders directly in dir, in no set order. An empty array when dir is not a
     * folder or cannot be read, so the result can be looped over without a check.
     */
    public static File[] listFiles(String dir) {
        if (StringUtils.isEmpty(dir)) return new File[0];
        File[] files = new File(dir).listFiles();
        return files == null ? new File[0] : files;
    }
}
