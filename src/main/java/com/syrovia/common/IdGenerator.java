package com.syrovia.common;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 唯一标识工具类。
 * An id is a GUID in upper case with dashes, the form the server's ids have, e.g.
 * "F2DD46E0-34F2-4FDE-B44E-35A5E9EDA026".
 */
public class IdGenerator {
    /**
     * 32 hex digits, grouped 8-4-4-4-12 with or without dashes.
     */
    protected static final Pattern ID_PATTERN = Pattern.compile(
            "[0-9A-Fa-f]{8}-?[0-9A-Fa-f]{4}-?[0-9A-Fa-f]{4}-?[0-9A-Fa-f]{4}-?[0-9A-Fa-f]{12}");

    /**
     * A new random id.
     */
    public static String newId() {
        return UUID.randomUUID().toString().toUpperCase(Locale.ENGLISH);
    }

    /**
     * The id in the last name of a path (or in a plain text), as it is written there: the last one
     * when there are several. For example "/sdcard/F2DD46E0-34F2-4FDE-B44E-35A5E9EDA026.wdfx" gives
     * "F2DD46E0-34F2-4FDE-B44E-35A5E9EDA026". Null, empty text or a name without an id gives "".
     */
    public static String extractId(String text) {
        if (StringUtils.isEmpty(text)) return "";
        String name = text.substring(Math.max(text.lastIndexOf('/'), text.lastIndexOf('\\')) + 1);
        Matcher matcher = ID_PATTERN.matcher(name);
        String id = "";
        while (matcher.find()) {
            id = matcher.group();
        }
        return id;
    }

    /**
     * The 128 bits of an id written with the 64 characters of UrlBase64, 6 bits a character from
     * the highest on, in 22 characters (the last holds 2 bits). The id must be 32 hex digits, or 36
     * characters with dashes at 8, 13, 18 and 23; anything else gives null. Hex case does not
     * matter, so "f2dd46e0..." and "F2DD46E0..." give the same result.
     */
    public static String shortenId(String id) {
        if (id == null) return null;
        String hex = id;
        if (id.length() == 36) {
            if (id.charAt(8) != '-' || id.charAt(13) != '-' || id.charAt(18) != '-' || id.charAt(23) != '-') {
                return null;
            }
            hex = id.substring(0, 8) + id.substring(9, 13) + id.substring(14, 18) + id.substring(19, 23) + id.substring(24);
        }
        if (hex.length() != 32) return null;

        StringBuilder sb = new StringBuilder(22);
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < hex.length(); i++) {
            int digit = Character.digit(hex.charAt(i), 16);
            if (digit < 0) return null;
            buffer = ((buffer << 4) | digit) & 0x3FF;
            bits += 4;
            if (bits >= 6) {
                bits -= 6;
                sb.append(UrlBase64.charOfUrlIndex((buffer >> bits) & 0x3F));
            }
        }
        if (bits > 0) {
            sb.append(UrlBase64.charOfUrlIndex((buffer << (6 - bits)) & 0x3F));
        }
        return sb.toString();
    }
}
