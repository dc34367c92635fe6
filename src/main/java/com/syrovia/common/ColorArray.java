/*
 * Holds one or more ARGB colors in an int array and converts between that array and text. parse
 * accepts an Integer, another ColorArray or a string of hex tokens, and returns null as soon as
 * any token is empty or is not hex. toString writes the colors back as comma-separated six-digit
 * RGB hex without alpha. equals and hashCode both work on the array contents, element by element.
 */
package com.syrovia.common;

import android.graphics.Color;

import java.util.Arrays;

public class ColorArray {
    public int[] colors;

    // 计算亮度
    public static int luminance(int color) {
        float r = Color.red(color);
        float g = Color.green(color);
        float b = Color.blue(color);
        // The result is a weighted sum of the channels, truncated to int and clamped to 255. For
        // pure red 0xFFFF0000 this is 0.213 * 255 = 54.3, so 54.
        int u = (int) (0.213F * r + 0.715F * g + 0.072F * b);
        return Math.min(u, 255);
    }

    public ColorArray() {
    }

    public static ColorArray parse(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Integer) {
            return new ColorArray((int) (Integer) value);
        }
        if (value instanceof ColorArray) {
            // The new instance stores the same array reference as the source, so changing one
            // array also changes the other.
            return new ColorArray(((ColorArray) value).colors);
        }
        if (value instanceof String) {
            String color = ((String) value).trim();
            String[] strings = StringUtils.split(color);
            if (strings == null || strings.length <= 0) {
                return null;
            }
            int[] colors = new int[strings.length];
            for (int i = 0; i < strings.length; i++) {
                String str = strings[i];
                if (StringUtils.isEmpty(str)) {
                    return null;
                }
                // A leading 0x is stripped, so "0x00ff00" and "00ff00" parse alike. Any other
                // prefix makes Long.parseLong throw, and the whole parse then returns null.
                if (str.startsWith("0x")) {
                    str = StringUtils.substring(str, 2);
                }
                try {
                    // The int literal 0xFF000000 widens to a long with its upper bits set, and the
                    // cast back keeps the low 32 bits. Alpha is therefore always opaque: "00ff00"
                    // becomes 0xFF00FF00.
                    long lc = Long.parseLong(str, 16) | 0xFF000000;
                    colors[i] = (int) lc;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return new ColorArray(colors);
        }
        return null;
    }

    public ColorArray(int color) {
        this.colors = new int[1];
        this.colors[0] = color;
    }

    public ColorArray(int[] colors) {
        this.colors = colors;
    }

    public boolean isSameAs(ColorArray colorArray) {
        if (colorArray == null) {
            return false;
        }
        return arrayEquals(this.colors, colorArray.colors);
    }

    public boolean arrayEquals(int[] array0, int[] array1) {
        if (array0 == null || array1 == null) {
            return false;
        }
        if (array0.length != array1.length) {
            return false;
        }
        try {
            for (int i = 0; i < array0.length; i++) {
                if (array0[i] != array1[i]) {
                    return false;
                }
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof ColorArray) {
            return isSameAs((ColorArray) o);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(colors);
    }

    @Override
    public String toString() {
        String result = "";
        if (colors != null && colors.length > 0) {
            for (int i = 0; i < colors.length; i++) {
                int color = colors[i];
                // The masks keep only the RGB bytes, and the hex is zero-padded to six digits. For
                // example, 0xFF00FF00 becomes 0x00FF00, toHexString gives "ff00", and the text is
                // "00ff00".
                color = color & 0x0000FF | color & 0x00FF00 | color & 0xFF0000;
                String str = String.format("%6s", Integer.toHexString(color)).replace(' ', '0');
                if (i == 0) {
                    result += str;
                } else {
                    result += "," + str;
                }
            }
        }
        return result;
    }
}
