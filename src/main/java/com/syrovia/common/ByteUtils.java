package com.syrovia.common;

import java.util.Locale;

/**
 * 数值与字节工具类。
 * An instance is also a box around an int value (and its bytes): FloatValue, LooseBoolean and the
 * iOS-style views accept it and read value or bytes.
 */
public class ByteUtils {
    /**
     * 整数值
     */
    public int value;
    /**
     * 字节内容
     */
    public byte[] bytes;

    /**
     * value in decimal, padded with leading zeros to at least digits digits: padNumber(7, 3)
     * gives "007", padNumber(1234, 3) gives "1234".
     */
    public static String padNumber(int value, int digits) {
        if (digits <= 0) return String.valueOf(value);
        return String.format(Locale.ENGLISH, "%0" + digits + "d", value);
    }

    /**
     * Numbers are truncated to int, a ByteUtils gives its value and text is parsed as a decimal
     * integer. null, unparseable text and other types give defaultValue.
     */
    public static int toInt(Object o, int defaultValue) {
        if (o == null) return defaultValue;
        if (o instanceof Number) return ((Number) o).intValue();
        if (o instanceof ByteUtils) return ((ByteUtils) o).value;
        if (o instanceof String) {
            try {
                return Integer.parseInt(((String) o).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
