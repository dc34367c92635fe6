package com.syrovia.common;

import android.content.Context;

import java.util.ArrayList;

/**
 * 字符串工具类。
 * An instance is also a box around one string: FloatValue and LooseBoolean accept it and read
 * its value.
 */
public class StringUtils {
    /**
     * Separators used by split(String): comma, semicolon and vertical bar.
     */
    private static final String SEPARATORS = ",;|";

    /**
     * In-app user agreement page, for every language but Chinese.
     */
    public static String USER_AGREEMENT_URL = "https://service.example/agreement/user";
    /**
     * In-app user agreement page for simplified and traditional Chinese.
     */
    public static String USER_AGREEMENT_URL_ZH = "https://service.example/agreement/user_zh";
    /**
     * In-app privacy policy page, one for every language.
     */
    public static String PRIVACY_POLICY_URL = "https://service.example/agreement/privacy";
    /**
     * In-app page of any other agreement.
     */
    public static String OTHER_AGREEMENT_URL = "https://service.example/agreement/other";
    /**
     * User agreement to open in the external browser. Empty means the in-app page is used.
     */
    public static String userAgreementUrl = "";
    /**
     * Privacy policy to open in the external browser. Empty means the in-app page is used.
     */
    public static String privacyPolicyUrl = "";

    /**
     * 字符串值
     */
    public String value;

    /**
     * 字符串是否为空（null 或长度为 0）
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() <= 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * Two nulls are equal, and null never equals a string, not even an empty one.
     */
    public static boolean isEqual(String left, String right) {
        if (left == null) return right == null;
        return left.equals(right);
    }

    /**
     * null gives null; otherwise the text without leading and trailing white space.
     */
    public static String trim(String text) {
        return text == null ? null : text.trim();
    }

    /**
     * null gives ""; otherwise the trimmed text, e.g. " https://host/ " gives "https://host/".
     */
    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * The text from index start on. null stays null, and a start beyond the end gives "".
     */
    public static String substring(String text, int start) {
        if (text == null) return null;
        if (start >= text.length()) return "";
        return text.substring(Math.max(start, 0));
    }

    /**
     * Splits at every comma, semicolon or vertical bar and trims each item. Empty items are
     * kept, so "a,,b" gives {"a", "", "b"}; null or empty text gives an empty array.
     */
    public static String[] split(String text) {
        if (isEmpty(text)) return new String[0];
        ArrayList<String> items = new ArrayList<>();
        int begin = 0;
        for (int i = 0; i < text.length(); i++) {
            if (SEPARATORS.indexOf(text.charAt(i)) >= 0) {
                items.add(text.substring(begin, i).trim());
                begin = i + 1;
            }
        }
        items.add(text.substring(begin).trim());
        return items.toArray(new String[0]);
    }

    /**
     * Characters 0 to 127 are ASCII.
     */
    public static boolean isAsciiChar(char c) {
        return c < 128;
    }

    /**
     * The string resource resId of the context, formatted with args.
     */
    public static String format(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }
}
