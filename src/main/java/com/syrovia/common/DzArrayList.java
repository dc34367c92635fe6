package com.syrovia.common;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 可修改的列表，各种列表类型的基类
 */
public class DzArrayList<T> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;

    /**
     * A new, modifiable list holding the items of array in order; null gives an empty list.
     */
    public static <T> DzArrayList<T> fromArray(T[] array) {
        DzArrayList<T> list = new DzArrayList<T>();
        if (array != null) Collections.addAll(list, array);
        return list;
    }
}
