package com.syrovia.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 数组与集合工具类。null counts as empty everywhere.
 */
public class DzArrays {
    /**
     * How ByteUtils.toHexString marks a hex number: WithOx puts "0x" before it.
     */
    public enum HexSeperator {
        WithOx
    }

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

    /**
     * The number of items; 0 for null.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * The first item in the collection's order, or null when it is null or empty.
     */
    public static <T> T getFirst(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) return null;
        return collection.iterator().next();
    }

    /**
     * Items are compared with equals; a null value matches a null item.
     */
    public static <T> boolean contains(Collection<T> collection, T value) {
        return collection != null && collection.contains(value);
    }

    /**
     * Same size and equal items (equals) in the same order. Two nulls are equal; null is not
     * equal to an empty list.
     */
    public static boolean listEquals(List<?> left, List<?> right) {
        if (left == null || right == null) return left == right;
        if (left.size() != right.size()) return false;
        for (int i = 0; i < left.size(); i++) {
            if (!ObjectUtils.equalsNullSafe(left.get(i), right.get(i))) return false;
        }
        return true;
    }

    /**
     * A new list holding the items of a collection o, each cast to type, e.g. a list handed from
     * one screen to the next as Object. null, or an o that is no collection, gives null. An item
     * of another type throws ClassCastException.
     */
    public static <T> List<T> toList(Object o, Class<T> type) {
        if (!(o instanceof Collection)) return null;
        List<T> list = new ArrayList<>();
        for (Object item : (Collection<?>) o) {
            list.add(type.cast(item));
        }
        return list;
    }

    /**
     * A new map holding the entries of a map o, keys cast to keyType and values to valueType,
     * in o's order. null, or an o that is no map, gives null.
     */
    public static <K, V> Map<K, V> toMap(Object o, Class<K> keyType, Class<V> valueType) {
        if (!(o instanceof Map)) return null;
        Map<K, V> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
            map.put(keyType.cast(entry.getKey()), valueType.cast(entry.getValue()));
        }
        return map;
    }

    /**
     * The items of first followed by those of second; a null array counts as empty.
     */
    public static int[] concat(int[] first, int[] second) {
        int firstLength = first == null ? 0 : first.length;
        int secondLength = second == null ? 0 : second.length;
        int[] result = new int[firstLength + secondLength];
        if (first != null) System.arraycopy(first, 0, result, 0, firstLength);
        if (second != null) System.arraycopy(second, 0, result, firstLength, secondLength);
        return result;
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
     * Same length and the same values in the same order; two nulls are equal.
     */
    public static boolean isEqual(int[] left, int[] right) {
        return java.util.Arrays.equals(left, right);
    }

    /**
     * Copies all of source into dest starting at offset. A null source copies nothing.
     */
    public static <T> void copyInto(T[] dest, int offset, T[] source) {
        if (source == null) return;
        System.arraycopy(source, 0, dest, offset, source.length);
    }
}
