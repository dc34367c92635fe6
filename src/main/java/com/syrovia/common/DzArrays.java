package com.syrovia.common;

import java.util.Collection;
import java.util.Map;

/**
 * 数组与集合工具类。null counts as empty everywhere.
 */
public class DzArrays {
    public static boolean isEmpty(int[] array) {
        return array == null || array.length <= 0;
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length <= 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean contains(int[] array, int value) {
        if (array == null) return false;
        for (int item : array) {
            if (item == value) return true;
        }
        return false;
    }

    /**
     * Items are compared with equals; a null value matches a null item.
     */
    public static <T> boolean contains(T[] array, T value) {
        if (array == null) return false;
        for (T item : array) {
            if (ObjectUtils.equalsNullSafe(item, value)) return true;
        }
        return false;
    }

    /**
     * Copies all of source into dest starting at offset. A null source copies nothing.
     */
    public static <T> void copyInto(T[] dest, int offset, T[] source) {
        if (source == null) return;
        System.arraycopy(source, 0, dest, offset, source.length);
    }
}
