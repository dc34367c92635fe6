/*
 * Checks that `UrlBase64` maps indices 0 to 63 to characters and back unchanged. It also checks
 * that `'.'` maps to 64, that `'+'` is not found (-1), and that the out-of-range indices 64 and -1
 * both give character 0.
 */
package com.syrovia.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlBase64Test {
    @Test
    public void digitsMapBothWaysAndOthersFallOutside() {
        for (int n = 0; n < 64; n++) {
            assertEquals(n, UrlBase64.indexOfUrlChar(UrlBase64.charOfUrlIndex(n)));
        }
        assertEquals(64, UrlBase64.indexOfUrlChar('.'));
        assertEquals(-1, UrlBase64.indexOfUrlChar('+'));
        assertEquals(0, UrlBase64.charOfUrlIndex(64));
        assertEquals(0, UrlBase64.charOfUrlIndex(-1));
    }
}
