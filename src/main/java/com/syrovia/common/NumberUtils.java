package com.syrovia.common;

/**
 * 数值解析工具类
 */
public class NumberUtils {
    /**
     * The text as a double, white space around it ignored: "12.5" gives 12.5. Null, empty or
     * unreadable text gives defaultValue.
     */
    public static double parseDouble(String text, double defaultValue) {
        if (StringUtils.isEmpty(text)) return defaultValue;
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
