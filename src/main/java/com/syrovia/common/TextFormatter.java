package com.syrovia.common;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 文本格式工具类
 */
public class TextFormatter {
    /**
     * A decimal number as people type it: optional sign, digits with at most one '.', e.g. "12",
     * "-0.5", "3." or ".5".
     */
    protected static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)");

    /**
     * Whether text (white space around it ignored) is a decimal number; false for null.
     */
    public static boolean isNumber(String text) {
        return text != null && NUMBER.matcher(text.trim()).matches();
    }

    /**
     * Rewrites a number formatted in the default locale with the decimal and grouping
     * separators of the app language (DzApplication.getAppLocale()). For example, with a German
     * device and a Chinese app, "1.234,50" becomes "1,234.50". Text is returned as it is when
     * no app language is set.
     */
    public static String localize(String text) {
        Locale appLocale = DzApplication.getAppLocale();
        if (StringUtils.isEmpty(text) || appLocale == null) return text;
        DecimalFormatSymbols from = DecimalFormatSymbols.getInstance(Locale.getDefault());
        DecimalFormatSymbols to = DecimalFormatSymbols.getInstance(appLocale);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == from.getDecimalSeparator()) {
                sb.append(to.getDecimalSeparator());
            } else if (c == from.getGroupingSeparator()) {
                sb.append(to.getGroupingSeparator());
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
