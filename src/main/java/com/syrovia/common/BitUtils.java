package com.syrovia.common;

/**
 * 位运算工具类
 */
public class BitUtils {
    /**
     * How many of the 8 bits of value are set, 0 to 8: 0x43 gives 3.
     */
    public static int bitCount(byte value) {
        return Integer.bitCount(value & 0xFF);
    }
}
