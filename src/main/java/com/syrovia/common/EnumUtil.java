package com.syrovia.common;

/**
 * 枚举工具类
 */
public class EnumUtil {
    /**
     * The item of values whose toString() equals text, ignoring case and surrounding blanks;
     * defaultValue when text is empty or matches none.
     */
    public static <T extends Enum<T>> T parse(T[] values, String text, T defaultValue) {
        if (values == null || StringUtils.isEmpty(text)) return defaultValue;
        String name = text.trim();
        for (T value : values) {
            if (value != null && value.toString().equalsIgnoreCase(name)) return value;
        }
        return defaultValue;
    }
}
