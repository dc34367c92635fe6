package com.syrovia.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件与路径工具类
 */
public class FileUtils {
    public static final DzLog LOG = DzLog.getLogger("DzFile");

    /**
     * Backslashes become '/', runs of '/' become one, and a trailing '/' is dropped (a lone "/"
     * stays). For example "C:\\data//app/" gives "C:/data/app". null stays null.
     */
    public static String normalizePath(String path) {
        if (path == null) return null;
        String result = path.replace('\\', '/');
        while (result.contains("//")) {
            result = result.replace("//", "/");
        }
        if (result.length() > 1 && result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * The extension of the last name in path, with its dot: "a/b.txt" gives ".txt" and
     * "com.syrovia.app" gives ".app". A name without a dot, or an empty or null path, gives "".
     */
    public static String transform(String path) {
        if (StringUtils.isEmpty(path)) return "";
        int dot = path.lastIndexOf('.');
        int separator = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        if (dot < 0 || dot < separator) return "";
        return path.substring(dot);
    }

    public static boolean exists(String path) {
        if (StringUtils.isEmpty(path)) return false;
        return new File(path).exists();
    }

    /**
     * Creates the file, and any missing parent directories, when it does not exist yet. Returns
     * whether the file exists afterwards.
     */
    public static boolean createFile(String path) {
        if (StringUtils.isEmpty(path)) return false;
        File file = new File(path);
        if (file.exists()) return true;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            return file.createNewFile();
        } catch (IOException e) {
            LOG.error("createFile(" + path + ") failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Copies a file, or a directory with everything below it, to dest. Existing files at dest
     * are overwritten. Returns false when source does not exist or anything fails.
     */
    public static boolean copyFile(String source, String dest) {
        if (StringUtils.isEmpty(source) || StringUtils.isEmpty(dest)) return false;
        return copyFile(new File(source), new File(dest));
    }

    private static boolean copyFile(File source, File dest) {
        if (source.isDirectory()) {
            if (!dest.exists() && !dest.mkdirs()) return false;
            File[] children = source.listFiles();
            if (children == null) return false;
            boolean ok = true;
            for (File child : children) {
                ok &= copyFile(child, new File(dest, child.getName()));
            }
            return ok;
        }
        if (!source.isFile()) return false;
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try {
            return copy(new FileInputStream(source), new FileOutputStream(dest));
        } catch (IOException e) {
            LOG.error("copyFile(" + source + ") failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Copies everything from input to output and closes both, also on failure. Returns whether
     * the whole stream was copied.
     */
    public static boolean copy(InputStream input, OutputStream output) {
        if (input == null || output == null) {
            closeQuietly(input);
            closeQuietly(output);
            return false;
        }
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            output.flush();
            return true;
        } catch (IOException e) {
            LOG.error("copy failed: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
