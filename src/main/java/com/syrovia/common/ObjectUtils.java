package com.syrovia.common;

/**
 * 对象有关的工具
 *
 */
public class ObjectUtils {
    /**
     * Equals null safe boolean.
     *
     * @param <T>  the type parameter
     * @param obj1 the obj 1
     * @param obj2 the obj 2
     * @return the boolean
     */
    public static <T> boolean equalsNullSafe(T obj1, T obj2) {
        // Two nulls count as equal, and null never equals a non-null value. The identity check
        // skips calling equals for the same instance.
        if (obj1 == null) {
            return obj2 == null;
        }
        if (obj2 == null) {
            return false;
        }
        // obj1 != null && obj2 != null
        return obj1 == obj2
                || obj1.equals(obj2);
    }

    /**
     * Is identical boolean.
     *
     * @param <T>  the type parameter
     * @param obj1 the obj 1
     * @param obj2 the obj 2
     * @return the boolean
     */
    public static <T> boolean isIdentical(T obj1, T obj2) {
        // Compares references only and never calls equals, so two equal but distinct objects give
        // false.
        if (obj1 == null) {
            return obj2 == null;
        }
        if (obj2 == null) {
            return false;
        }
        // obj1 != null && obj2 != null
        return obj1 == obj2;
    }
}
