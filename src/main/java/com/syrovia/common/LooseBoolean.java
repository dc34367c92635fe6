/*
 * Wraps a boolean that can be built from several loosely typed inputs and parsed from text by its
 * first non-blank character, so "yes", "True", "1", "+" and "on" all read as true. Equality also
 * compares against Boolean values and strings through the same parser, and toString emits "yes" or
 * "no", which parse back to the same value.
 */
package com.syrovia.common;

import android.text.TextUtils;

/**
 * 支持多种格式定义的布尔型
 */
public class LooseBoolean {
    public boolean value;

    public LooseBoolean() {
    }

    public LooseBoolean(boolean value) {
        this.value = value;
    }


    /**
     * Returns a fresh copy rather than the argument itself, and null for null, for unsupported
     * types, or for a String that is empty after trimming. A StringUtils value is checked for
     * emptiness before trimming, so a whitespace-only value yields false where the same plain
     * String yields null.
     */
    public static LooseBoolean fromObject(Object o) {
        if (o == null) return null;
        if (o instanceof LooseBoolean) return new LooseBoolean(((LooseBoolean) o).value);
        if (o instanceof Boolean) return new LooseBoolean((Boolean) o);
        if (o instanceof ByteUtils) return new LooseBoolean(((ByteUtils) o).value != 0);
        if (o instanceof Integer) return new LooseBoolean(((Integer) o) != 0);
        if (o instanceof StringUtils && !TextUtils.isEmpty(((StringUtils) o).value))
            return new LooseBoolean(parseDefaultFalse(((StringUtils) o).value));
        if (o instanceof String) {
            String str = ((String) o).trim();
            if (!TextUtils.isEmpty(str)) {
                return new LooseBoolean(parseDefaultFalse(str));
            }
        }
        return null;
    }

    /**
     * 解析多种格式字符串内容的布尔型。
     * 支持支持多种格式的表述，另外若字符串为空，返回 false。<br/>
     * '+', '-', 'y', 'n', 'Y', 'N', 'T', 'F', 't', 'f', 'o', 'O', '0', 不区分大小写。
     */
    public static boolean parse(String s) {
        return parseWithDefault(s, false);
    }

    /**
     * 解析多种格式字符串内容的布尔型。
     * 支持支持多种格式的表述，另外若字符串为空，需定义布尔型返回的缺省值。<br/>
     * '+', '-', 'y', 'n', 'Y', 'N', 'T', 'F', 't', 'f', 'o', 'O', '0', 不区分大小写。
     */
    public static boolean parseWithDefault(String s, boolean defaultVal) {
        return parseString(s, defaultVal);
    }

    /**
     * 解析多种格式字符串内容的布尔型。
     * 支持支持多种格式的表述：<br/>
     * '+', '-', 'y', 'n', 'Y', 'N', 'T', 'F', 't', 'f', 'o', 'O', '0', 不区分大小写。
     */
    public static boolean parseDefaultFalse(String s) {
        return parseString(s, false);
    }

    /**
     * Only the first character after trimming is read: "10" gives true, "0x1" gives false and
     * "abc" gives the default. A leading 'o' is true only when followed by 'n', so "on" is true
     * while "off" and a bare "o" are false rather than the default.
     */
    public static boolean parseString(String s, boolean defaultVal) {
        if (TextUtils.isEmpty(s)) return defaultVal;
        String str = s.trim();
        if (TextUtils.isEmpty(str)) return defaultVal;
        switch (str.charAt(0)) {
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case '+':
            case 'Y':
            case 'T':
            case 'y':
            case 't':
                return true;
            case '0':
            case '-':
            case 'N':
            case 'F':
            case 'n':
            case 'f':
                return false;
            case 'O':
            case 'o':
                return str.length() > 1 && (str.charAt(1) == 'n' || str.charAt(1) == 'N');
            default:
                return defaultVal;
        }
    }

    public boolean matchesValue(LooseBoolean o) {
        return o != null && value == o.value;
    }

    public boolean matchesBoolean(Boolean o) {
        return o != null && value == o;
    }

    /**
     * An empty string never matches, even when the value is false, although parse would map an
     * empty string to false.
     */
    public boolean matchesString(String o) {
        return !TextUtils.isEmpty(o) && value == parse(o);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o instanceof LooseBoolean) return matchesValue((LooseBoolean) o);
        else if (o instanceof Boolean) return matchesBoolean((Boolean) o);
        else if (o instanceof StringUtils) return matchesString(((StringUtils) o).value);
        else if (o instanceof String) return matchesString((String) o);
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Uses the same two constants as Boolean.hashCode, so equal values hash alike whichever
        // side of equals holds a Boolean.
        return value ? 1231 : 1237;
    }

    @Override
    public String toString() {
        return value ? "yes" : "no";
    }
}
