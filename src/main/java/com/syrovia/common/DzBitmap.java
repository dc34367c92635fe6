package com.syrovia.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图工具类
 */
public class DzBitmap {
    /**
     * How a label is turned on the paper: as designed, or a quarter turn to the left or right.
     */
    public enum Direction {
        Normal, Left90, Right90
    }

    /**
     * Side in pixels of the bitmap drawn for a drawable that has no size of its own, such as a
     * plain shape.
     */
    protected static final int DEFAULT_SIZE = 64;

    /**
     * The drawable resource resId as a bitmap: a bitmap resource as it is, any other drawable
     * (shape, vector, ...) drawn at its own size. null when the resource cannot be loaded.
     */
    public static Bitmap getBitmap(int resId) {
        Context context = DzApplication.getContext();
        if (context == null) return null;
        Drawable drawable;
        try {
            drawable = context.getDrawable(resId);
        } catch (Exception e) {
            return null;
        }
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Perceived brightness of color from 0 (black) to 255 (white), alpha ignored:
     * (299 R + 587 G + 114 B) / 1000. For example pure red gives 76, white 255.
     */
    public static int getBrightness(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }

    /**
     * The image file at path decoded; null when it is missing or no image.
     */
    public static Bitmap loadFromFile(String path) {
        if (StringUtils.isEmpty(path) || !new File(path).isFile()) return null;
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes bitmap to path as PNG, replacing the file and creating missing folders. Returns
     * whether the whole image was written; false for a null bitmap.
     */
    public static boolean saveToFile(Bitmap bitmap, String path) {
        if (bitmap == null || StringUtils.isEmpty(path)) return false;
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try {
            FileOutputStream output = new FileOutputStream(path);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            } finally {
                output.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * bitmap as a PNG file in base64, on one line; null for a null bitmap.
     */
    public static String toBase64(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
    }
}
