package com.syrovia.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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
    public static String getExtension(String path) {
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
     * path with a separator at its end, for appending a name: "/data/app" gives "/data/app/", and
     * "/data/app/" stays. Null and "" stay as they are.
     */
    public static String appendSeparator(String path) {
        if (StringUtils.isEmpty(path) || path.endsWith("/") || path.endsWith(File.separator)) return path;
        return path + File.separator;
    }

    /**
     * The last name of path: "a/b/c.txt" gives "c.txt". Null stays null.
     */
    public static String getName(String path) {
        if (path == null) return null;
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    /**
     * The last name of path without its extension: "a/b/c.tar.gz" gives "c.tar", "a/b/c" gives
     * "c". Null stays null.
     */
    public static String getBaseName(String path) {
        String name = getName(path);
        if (name == null) return null;
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * The folder path is in, without a separator at the end: "a/b/c.txt" gives "a/b". Null when
     * path is null or has no folder.
     */
    public static String getParent(String path) {
        if (path == null) return null;
        return new File(path).getParent();
    }

    /**
     * Creates the folder and any missing parent folders. Returns whether the folder exists
     * afterwards.
     */
    public static boolean createDirectory(String path) {
        if (StringUtils.isEmpty(path)) return false;
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs() || dir.isDirectory();
    }

    /**
     * Deletes a file, or a folder with everything in it. Returns whether nothing is left at path,
     * so a path that did not exist also gives true; null or "" gives false.
     */
    public static boolean delete(String path) {
        if (StringUtils.isEmpty(path)) return false;
        File file = new File(path);
        deleteTree(file);
        return !file.exists();
    }

    private static void deleteTree(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * Deletes the files and folders directly in dir whose names match pattern (see
     * listFileNames), e.g. deleteFiles(dir, "Label_1*.*") removes "Label_1.wdfx" and
     * "Label_1.png". Returns how many were deleted.
     */
    public static int deleteFiles(String dir, String pattern) {
        int count = 0;
        for (File file : DirUtils.listFiles(dir)) {
            if (matches(file.getName(), pattern) && delete(file.getPath())) count++;
        }
        return count;
    }

    /**
     * Moves a file or folder to dest, which must not exist yet; the folder of dest is created when
     * missing. When renaming is not possible (another storage), it is copied and the source
     * deleted. Returns whether source now is at dest.
     */
    public static boolean moveFile(String source, String dest) {
        if (StringUtils.isEmpty(source) || StringUtils.isEmpty(dest)) return false;
        File from = new File(source);
        if (!from.exists()) return false;
        File to = new File(dest);
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        if (from.renameTo(to)) return true;
        return copyFile(source, dest) && delete(source);
    }

    /**
     * The whole file as UTF-8 text; null when it is missing or cannot be read.
     */
    public static String readText(String path) {
        if (StringUtils.isEmpty(path)) return null;
        File file = new File(path);
        if (!file.isFile()) return null;
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            if (!copy(new FileInputStream(file), output)) return null;
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOG.error("readText(" + path + ") failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Writes text as UTF-8 to the file, replacing its content and creating missing folders; null
     * text writes an empty file. Returns whether all of it was written.
     */
    public static boolean writeText(String path, String text) {
        if (StringUtils.isEmpty(path)) return false;
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        try {
            FileOutputStream output = new FileOutputStream(path);
            try {
                output.write(bytes);
                return true;
            } finally {
                output.close();
            }
        } catch (IOException e) {
            LOG.error("writeText(" + path + ") failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * The names of the files directly in dir (not its folders) that match any of patterns, in
     * name order. In a pattern '*' stands for any run of characters and '?' for one, and case
     * does not count: "*.wdfx" matches "a.WDFX". No pattern, or an empty one, matches every
     * name. An empty list when dir is not a folder.
     */
    public static ArrayList<String> listFileNames(String dir, String... patterns) {
        ArrayList<String> names = new ArrayList<>();
        for (File file : DirUtils.listFiles(dir)) {
            if (!file.isFile()) continue;
            boolean match = patterns.length == 0;
            for (String pattern : patterns) {
                match |= matches(file.getName(), pattern);
            }
            if (match) names.add(file.getName());
        }
        Collections.sort(names);
        return names;
    }

    /**
     * The names of the files directly in dir that filter accepts, in name order; an empty list
     * when dir is not a folder.
     */
    public static ArrayList<String> listFilesByFilter(String dir, StringUtils.Filter filter) {
        ArrayList<String> names = new ArrayList<>();
        for (String name : listFileNames(dir)) {
            if (filter.isNeeded(name)) names.add(name);
        }
        return names;
    }

    /**
     * The full path of the first file (in name order) directly in dir whose name matches pattern
     * (see listFileNames), or null when there is none.
     */
    public static String findFile(String dir, String pattern) {
        ArrayList<String> names = listFileNames(dir, pattern);
        return names.isEmpty() ? null : appendSeparator(dir) + names.get(0);
    }

    protected static boolean matches(String name, String pattern) {
        if (StringUtils.isEmpty(pattern)) return true;
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL).matcher(name).matches();
    }

    /**
     * Unpacks the zip file into dir, creating folders as needed and overwriting files there.
     * charset is the encoding of the entry names ("GBK" for archives made on Chinese Windows);
     * null means UTF-8. Returns whether every entry was unpacked.
     */
    public static boolean unzip(String zipFile, String dir, String charset) {
        if (StringUtils.isEmpty(zipFile) || !createDirectory(dir)) return false;
        Charset names = charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset);
        try {
            ZipInputStream input = new ZipInputStream(new FileInputStream(zipFile), names);
            try {
                byte[] buffer = new byte[8192];
                ZipEntry entry;
                while ((entry = input.getNextEntry()) != null) {
                    File target = new File(dir, entry.getName());
                    String root = new File(dir).getCanonicalPath() + File.separator;
                    if (!(target.getCanonicalPath() + File.separator).startsWith(root)) {
                        throw new IOException("entry outside target folder: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    File parent = target.getParentFile();
                    if (parent != null && !parent.exists()) parent.mkdirs();
                    FileOutputStream output = new FileOutputStream(target);
                    try {
                        int count;
                        while ((count = input.read(buffer)) != -1) {
                            output.write(buffer, 0, count);
                        }
                    } finally {
                        output.close();
                    }
                }
                return true;
            } finally {
                input.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            LOG.error("unzip(" + zipFile + ") failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Characters that may not stand in a file name, or that separate the fields of a name
     * (history records use '#'), and the escape character itself.
     */
    protected static final String NAME_ESCAPED = "%#/\\:*?\"<>|";

    /**
     * text made usable as part of a file name: each character of NAME_ESCAPED and each control
     * character becomes %XX (its code in hex), e.g. "A#1/2" gives "A%231%2F2". decodeFileName
     * reverses it. Null gives "".
     */
    public static String encodeFileName(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20 || NAME_ESCAPED.indexOf(c) >= 0) {
                sb.append(String.format(Locale.ENGLISH, "%%%02X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The text encodeFileName was given: every %XX (two hex digits) becomes that character; a '%'
     * not followed by two hex digits stays. Null gives "".
     */
    public static String decodeFileName(String name) {
        if (name == null) return "";
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '%' && i + 2 < name.length()
                    && Character.digit(name.charAt(i + 1), 16) >= 0 && Character.digit(name.charAt(i + 2), 16) >= 0) {
                sb.append((char) Integer.parseInt(name.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * A content:// address other apps may read file through, from the app's FileProvider (authority
     * package name + ".fileprovider", declared in the manifest).
     */
    public static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * A file path for what uri names. A file:// uri gives its own path. Any other uri (content://
     * from another app) is copied into the app's cache folder under the name the provider gives
     * (its display name, else the last segment of uri), and the path of the copy is returned, so
     * the caller may delete it when done. Null when uri is null or the copy fails.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        String name = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) name = cursor.getString(0);
            } finally {
                cursor.close();
            }
        }
        if (StringUtils.isEmpty(name)) name = uri.getLastPathSegment();
        if (StringUtils.isEmpty(name)) return null;
        String path = appendSeparator(context.getCacheDir().getAbsolutePath()) + getName(name);
        return UriCopier.copyUriToFile(uri, path) ? path : null;
    }

    /**
     * Hands the apk file at path to the system installer.
     */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(context, new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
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
        InputStream input = null;
        try {
            input = new FileInputStream(source);
            return copy(input, new FileOutputStream(dest));
        } catch (IOException e) {
            closeQuietly(input);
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
