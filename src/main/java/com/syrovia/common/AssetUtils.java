package com.syrovia.common;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 资源文件(assets)工具类
 */
public class AssetUtils {
    public static final DzLog LOG = DzLog.getLogger("DzAsset");

    /**
     * Copies the file name from the app's assets to outputPath, overwriting a file there; the
     * folder of outputPath must exist. Returns outputPath when the whole file was copied, and null
     * when the asset is missing or anything fails.
     */
    public static String copyAsset(Context context, String name, String outputPath) {
        InputStream input;
        try {
            input = context.getAssets().open(name);
        } catch (IOException e) {
            LOG.error("copyAsset(" + name + ") failed: " + e.getMessage());
            return null;
        }
        FileOutputStream output;
        try {
            output = new FileOutputStream(outputPath);
        } catch (IOException e) {
            LOG.error("copyAsset(" + name + ") failed: " + e.getMessage());
            try {
                input.close();
            } catch (IOException ignored) {
            }
            return null;
        }
        return FileUtils.copy(input, output) ? outputPath : null;
    }
}
