package com.syrovia.common;

/**
 * 枚举工具类
 */
public class EnumUtil {
    /**
     * An enum whose constants stand for numbers: value() is the constant's number.
     */
    public interface IntValue {
        int value();
    }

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

    /**
     * The item of values that value stands for: the constant itself; a name as parse(T[], String,
     * T) reads it; or a number (also as text) that is the constant's IntValue value, or its ordinal
     * when the enum has no IntValue. null when value is null or stands for none of them.
     */
    public static <T extends Enum<T>> T find(T[] values, Object value) {
        if (values == null || value == null) return null;
        for (T item : values) {
            if (item == value) return item;
        }
        if (value instanceof Enum) return null;
        String text = value.toString();
        T named = parse(values, text, null);
        if (named != null) return named;
        int number;
        if (value instanceof Number) {
            number = ((Number) value).intValue();
        } else {
            try {
                number = Integer.parseInt(text.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        for (T item : values) {
            if (item == null) continue;
            int itemNumber = item instanceof IntValue ? ((IntValue) item).value() : item.ordinal();
            if (itemNumber == number) return item;
        }
        return null;
    }

    /**
     * As find, over all constants of enumClass; null when enumClass is null.
     */
    public static <T extends Enum<T>> T parse(Class<T> enumClass, Object value) {
        if (enumClass == null) return null;
        return find(enumClass.getEnumConstants(), value);
    }
}
