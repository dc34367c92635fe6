package com.syrovia.common;

import android.content.Context;
import android.content.res.Resources;

/**
 * 配置信息：按资源ID读取字符串资源中的配置值。
 * A missing resource, or a value that cannot be read as the wanted type, gives the caller's
 * default.
 */
public class DzConfig {
    /**
     * The string resource resId, or null when there is none.
     */
    public static String getString(int resId) {
        return getString(resId, null);
    }

    public static String getString(int resId, String defaultValue) {
        Context context = DzApplication.getContext();
        if (context == null) return defaultValue;
        try {
            return context.getString(resId);
        } catch (Resources.NotFoundException e) {
            return defaultValue;
        }
    }

    /**
     * Read as LooseBoolean does ("true", "yes", "1", ...); false when missing or empty.
     */
    public static boolean getBoolean(int resId) {
        return getBoolean(resId, false);
    }

    /**
     * As getBoolean(int), with defaultValue when missing or empty.
     */
    public static boolean getBoolean(int resId, boolean defaultValue) {
        return LooseBoolean.parseWithDefault(getString(resId), defaultValue);
    }

    /**
     * The string resource resId read as a decimal integer; 0 when missing or unreadable.
     */
    public static int getInt(int resId) {
        return ByteUtils.toInt(getString(resId), 0);
    }

    /**
     * The string resource resId read as a float, e.g. "203"; defaultValue when missing or
     * unreadable.
     */
    public static float getFloat(int resId, float defaultValue) {
        return FloatValue.parseFloatOr(getString(resId), defaultValue);
    }

    /**
     * The color resource resId as an ARGB value; 0 (transparent) when there is none.
     */
    public static int getColor(int resId) {
        Context context = DzApplication.getContext();
        if (context == null) return 0;
        try {
            return context.getColor(resId);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    /**
     * The value of values whose name is the string resource resId, e.g. "ENGLISH"; defaultValue
     * when the resource is missing or names none of them.
     */
    public static <T extends Enum<T>> T getEnum(T[] values, int resId, T defaultValue) {
        return EnumUtil.parse(values, getString(resId), defaultValue);
    }
}
