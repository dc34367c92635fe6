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

    public ByteUtils() {
    }

    public ByteUtils(int value) {
        this.value = value;
    }

    /**
     * A new box for o, or null when o holds no integer. Numbers are truncated to int, a
     * ByteUtils is copied, and text (also a StringUtils box) is read as decimal or, after "0x",
     * as hex, the way toHexString writes it: "26", " 26 " and "0x1A" all give 26.
     */
    public static ByteUtils fromObject(Object o) {
        if (o == null) return null;
        if (o instanceof ByteUtils) return new ByteUtils(((ByteUtils) o).value);
        if (o instanceof Number) return new ByteUtils(((Number) o).intValue());
        if (o instanceof FloatValue) return new ByteUtils((int) ((FloatValue) o).value);
        String text = null;
        if (o instanceof StringUtils) text = ((StringUtils) o).value;
        if (o instanceof String) text = (String) o;
        if (text == null) return null;
        text = text.trim();
        try {
            if (text.startsWith("0x") || text.startsWith("0X")) {
                return new ByteUtils((int) Long.parseLong(text.substring(2), 16));
            }
            return new ByteUtils(Integer.parseInt(text));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * value in decimal.
     */
    @Override
    public String toString() {
        return String.valueOf(value);
    }

    /**
     * value in hex, in upper or lower case letters, with the prefix separator asks for:
     * toHexString(26, true, HexSeperator.WithOx) gives "0x1A". Negative values show their 32
     * bits: -1 gives "0xFFFFFFFF".
     */
    public static String toHexString(int value, boolean upperCase, DzArrays.HexSeperator separator) {
        String hex = Integer.toHexString(value);
        if (upperCase) hex = hex.toUpperCase(Locale.ENGLISH);
        return separator == DzArrays.HexSeperator.WithOx ? "0x" + hex : hex;
    }

    /**
     * The byte read as unsigned, 0 to 255: (byte) 0xC8 gives 200.
     */
    public static int toUnsigned(byte b) {
        return b & 0xFF;
    }

    /**
     * Two bytes read as an unsigned 16-bit number, low byte first: (0x2C, 0x01) gives 300.
     */
    public static int toUShort(byte low, byte high) {
        return (low & 0xFF) | ((high & 0xFF) << 8);
    }

    /**
     * The bytes written in hex, two digits a byte, either case: "0AFF" gives {0x0A, (byte) 0xFF}.
     * Null when hex is null, has an odd length or holds another character.
     */
    public static byte[] toBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) return null;
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) return null;
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * The byte as two upper-case hex digits: (byte) 0x0A gives "0A".
     */
    public static String byteToHex(byte b) {
        return String.format(Locale.ENGLISH, "%02X", b & 0xFF);
    }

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
