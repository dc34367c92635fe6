package com.syrovia.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.syrovia.common.DzApplication;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Resource values by id, read through the application context.
 */
public class ResourceUtils {

    private static Context getContext() {
        return DzApplication.getContext();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * The string, or the default when the id has no value or the value is empty.
     */
    public static String getStringOrDefault(int resId, String defaultValue) {
        try {
            String value = getContext().getString(resId);
            return value.isEmpty() ? defaultValue : value;
        } catch (Resources.NotFoundException e) {
            return defaultValue;
        }
    }

    public static String formatString(int resId, Object... args) {
        return getContext().getString(resId, args);
    }

    public static String[] getStringArray(int resId) {
        return getContext().getResources().getStringArray(resId);
    }

    /**
     * The items of the string array resId from index start on, as a new modifiable list.
     */
    public static List<String> getStringList(int resId, int start) {
        String[] items = getStringArray(resId);
        return new ArrayList<>(Arrays.asList(items).subList(Math.min(Math.max(start, 0), items.length), items.length));
    }

    /**
     * An Integer is taken as a string id; any other object gives its text. Null stays null.
     */
    public static String asString(Object value) {
        if (value == null) return null;
        if (value instanceof Integer) return getString((Integer) value);
        return value.toString();
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    /** The dimension in pixels. */
    public static float getDimension(int resId) {
        return getContext().getResources().getDimension(resId);
    }

    /** The dimension in sp, as TextView.setTextSize(float) takes it. */
    public static float getTextSize(int resId) {
        Resources resources = getContext().getResources();
        return resources.getDimension(resId) / resources.getDisplayMetrics().scaledDensity;
    }

    /** UTF-8 text of the bytes; null stays null. */
    public static String bytesToString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
