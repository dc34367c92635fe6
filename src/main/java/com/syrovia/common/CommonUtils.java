/*
 * Declares an empty final class with no fields and no methods.
 */
package com.syrovia.common;

public final class CommonUtils {
}
