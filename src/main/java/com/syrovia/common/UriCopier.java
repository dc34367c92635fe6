/*
 * Copies the content behind a Uri into a file path through the application's ContentResolver and
 * reports success as a boolean, returning false for a null Uri, an empty path or any thrown error.
 */
package com.syrovia.common;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.InputStream;

public class UriCopier {

    public static boolean copyUriToFile(Uri uri, String filePath) {

        if (uri == null || StringUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            ContentResolver contentResolver = DzApplication.getContext().getContentResolver();
            try (InputStream inputStream = contentResolver.openInputStream(uri)) {
                FileOutputStream outputStream = new FileOutputStream(filePath);
                return FileUtils.copy(inputStream, outputStream);
            }
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

}
