package com.syrovia.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * 可修改的列表，各种列表类型的基类
 */
public class DzArrayList<T> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;

    public DzArrayList() {
        super();
    }

    /**
     * A list holding the items of collection, in its order.
     */
    public DzArrayList(Collection<? extends T> collection) {
        super(collection);
    }

    /**
     * A new, modifiable list holding the items of array in order; null gives an empty list.
     */
    public static <T> DzArrayList<T> fromArray(T[] array) {
        DzArrayList<T> list = new DzArrayList<T>();
        if (array != null) Collections.addAll(list, array);
        return list;
    }

    public static boolean isNullOrEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * In a list sorted by comparator: the index of an item equal to item, else -(insertion
     * point) - 1, as Collections.binarySearch.
     */
    public int binarySearch(T item, java.util.Comparator<? super T> comparator) {
        return Collections.binarySearch(this, item, comparator);
    }

    /**
     * Inserts item into a list sorted by comparator, after any equal items, so the list stays
     * sorted. Returns its index.
     */
    public int addSorted(T item, java.util.Comparator<? super T> comparator) {
        int index = binarySearch(item, comparator);
        if (index < 0) {
            index = -index - 1;
        } else {
            while (index < size() && comparator.compare(get(index), item) == 0) index++;
        }
        add(index, item);
        return index;
    }

    /**
     * Keeps the first size items and drops the rest.
     */
    public void truncate(int size) {
        if (size < size()) removeRange(Math.max(size, 0), size());
    }
}
