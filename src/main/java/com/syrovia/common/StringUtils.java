package com.syrovia.common;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Locale;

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
     * Chooses items of a list, e.g. the file names FileUtils.listFilesByFilter returns.
     */
    public interface Filter {
        boolean isNeeded(String item);
    }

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
     * Null, empty, or white space only.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * The length of text; 0 for null.
     */
    public static int length(String text) {
        return text == null ? 0 : text.length();
    }

    /**
     * Two nulls are equal, and null never equals a string, not even an empty one.
     */
    public static boolean isEqual(String left, String right) {
        if (left == null) return right == null;
        return left.equals(right);
    }

    /**
     * As isEqual, but upper and lower case letters count as the same: "Label" equals "LABEL".
     */
    public static boolean equalsIgnoreCase(String left, String right) {
        if (left == null) return right == null;
        return left.equalsIgnoreCase(right);
    }

    /**
     * A device name as a key: trimmed and in upper case, so " dp30s-1" and "DP30S-1" give the
     * same key. null stays null.
     */
    public static String normalizeName(String name) {
        return name == null ? null : name.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Whether two device names are the same, ignoring case and surrounding blanks. null equals
     * only null.
     */
    public static boolean isSameName(String left, String right) {
        return isEqual(normalizeName(left), normalizeName(right));
    }

    /**
     * The numbers joined with commas, which split(String) reads back: {0, 1, 3} gives "0,1,3".
     * null or empty gives "".
     */
    public static String intArrayToString(int[] values) {
        StringBuilder text = new StringBuilder();
        if (values != null) {
            for (int value : values) {
                if (text.length() > 0) text.append(',');
                text.append(value);
            }
        }
        return text.toString();
    }

    /**
     * The UTF-8 text of bytes from index start up to, not including, end.
     */
    public static String decode(byte[] bytes, int start, int end) {
        return new String(bytes, start, end - start, java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Orders texts the way people read them: runs of digits compare by their number, so "9" comes
     * before "10" and "Label_2" before "Label_10"; other characters compare by their code. Null
     * comes before every text, even "". Returns -1, 0 or 1, e.g. compare("12000", "10000") gives
     * 1. Numbers that differ only in leading zeros ("007", "7") count as equal.
     */
    public static int compare(String left, String right) {
        if (left == null) return right == null ? 0 : -1;
        if (right == null) return 1;
        int i = 0;
        int j = 0;
        while (i < left.length() && j < right.length()) {
            char a = left.charAt(i);
            char b = right.charAt(j);
            if (isDigit(a) && isDigit(b)) {
                int startA = i;
                int startB = j;
                while (i < left.length() && isDigit(left.charAt(i))) i++;
                while (j < right.length() && isDigit(right.charAt(j))) j++;
                String numberA = stripZeros(left.substring(startA, i));
                String numberB = stripZeros(right.substring(startB, j));
                if (numberA.length() != numberB.length()) {
                    return numberA.length() < numberB.length() ? -1 : 1;
                }
                int result = numberA.compareTo(numberB);
                if (result != 0) return result < 0 ? -1 : 1;
            } else {
                if (a != b) return a < b ? -1 : 1;
                i++;
                j++;
            }
        }
        int rest = (left.length() - i) - (right.length() - j);
        return rest == 0 ? 0 : (rest < 0 ? -1 : 1);
    }

    /**
     * Compares versions such as "1.3" and "1.10" part by part between the dots, each part as
     * compare does, a missing part counting as "0": "1.3" is below "1.10" and equal to "1.3.0".
     * Null or "" is below every other version. Returns -1, 0 or 1.
     */
    public static int compareVersion(String left, String right) {
        if (isEmpty(left)) return isEmpty(right) ? 0 : -1;
        if (isEmpty(right)) return 1;
        String[] partsA = left.trim().split("\\.");
        String[] partsB = right.trim().split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            String a = i < partsA.length ? partsA[i] : "0";
            String b = i < partsB.length ? partsB[i] : "0";
            int result = compare(a, b);
            if (result != 0) return result;
        }
        return 0;
    }

    protected static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    protected static String stripZeros(String digits) {
        int start = 0;
        while (start < digits.length() - 1 && digits.charAt(start) == '0') start++;
        return digits.substring(start);
    }

    /**
     * Whether text holds part; false when either is null.
     */
    public static boolean contains(String text, String part) {
        return text != null && part != null && text.contains(part);
    }

    /**
     * Whether text begins with prefix; false when either is null.
     */
    public static boolean startsWith(String text, String prefix) {
        return text != null && prefix != null && text.startsWith(prefix);
    }

    /**
     * Whether text ends with suffix; false when either is null.
     */
    public static boolean endsWith(String text, String suffix) {
        return text != null && suffix != null && text.endsWith(suffix);
    }

    /**
     * Whether the whole text matches the regular expression regex; false for null text.
     */
    public static boolean matches(String text, String regex) {
        return text != null && text.matches(regex);
    }

    /**
     * null gives null; otherwise the text without leading and trailing white space.
     */
    public static String trim(String text) {
        return text == null ? null : text.trim();
    }

    /**
     * null gives ""; any other text is returned as it is.
     */
    public static String nonNull(String text) {
        return text == null ? "" : text;
    }

    /**
     * Lower case by the rules of English, so the result does not change with the device
     * language (keys and file names). null stays null.
     */
    public static String toLowerCase(String text) {
        return text == null ? null : text.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Upper case by the rules of English. null stays null.
     */
    public static String toUpperCase(String text) {
        return text == null ? null : text.toUpperCase(Locale.ENGLISH);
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
     * The last count characters of text, or all of it when it is shorter. null stays null.
     */
    public static String right(String text, int count) {
        if (text == null) return null;
        if (count >= text.length()) return text;
        return text.substring(text.length() - Math.max(count, 0));
    }

    /**
     * Splits at every comma, semicolon or vertical bar and trims each item. Empty items are
     * kept, so "a,,b" gives {"a", "", "b"}; null or empty text gives an empty array.
     */
    public static String[] split(String text) {
        return split(text, SEPARATORS);
    }

    /**
     * As split(String), but splits at every character of separators: split("a/b", "/") gives
     * {"a", "b"}.
     */
    public static String[] split(String text, String separators) {
        if (isEmpty(text)) return new String[0];
        ArrayList<String> items = new ArrayList<>();
        int begin = 0;
        for (int i = 0; i < text.length(); i++) {
            if (separators.indexOf(text.charAt(i)) >= 0) {
                items.add(text.substring(begin, i).trim());
                begin = i + 1;
            }
        }
        items.add(text.substring(begin).trim());
        return items.toArray(new String[0]);
    }

    /**
     * The texts of items (String.valueOf of each) with separator between them; null or no items
     * give "".
     */
    public static String join(String separator, Iterable<?> items) {
        StringBuilder sb = new StringBuilder();
        if (items == null) return "";
        for (Object item : items) {
            if (sb.length() > 0) sb.append(separator);
            sb.append(item);
        }
        return sb.toString();
    }

    /**
     * text with every character that may not stand in a URL path written as %XX (UTF-8); letters,
     * digits, "-_.!~*'()" and '/' stay, so a relative path keeps its folders: "字体/a b.zip" gives
     * "%E5%AD%97%E4%BD%93/a%20b.zip". null stays null.
     */
    public static String encodeUrl(String text) {
        return Uri.encode(text, "/");
    }

    /**
     * The text of value for an XML file: "" for null, otherwise its text without the characters
     * XML 1.0 does not allow (control characters other than tab, line feed and carriage return,
     * and U+FFFE, U+FFFF). Markup characters such as '<' are left to the XML writer.
     */
    public static String toXmlText(Object value) {
        if (value == null) return "";
        String text = value.toString();
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c < 0x20 && c != '\t' && c != '\n' && c != '\r') || c == 0xFFFE || c == 0xFFFF) continue;
            sb.append(c);
        }
        return sb.toString();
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
