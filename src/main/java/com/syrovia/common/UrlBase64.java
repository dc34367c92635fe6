package com.syrovia.common;

/**
 * The type Url base 64.
 */
public class UrlBase64 {
    /**
     * The constant CHARS_TRANS_SIZE.
     */
    static final int CHARS_TRANS_SIZE = 64;

    /**
     * Index of url char int.
     *
     * @param c the c
     * @return the int
     */
    public static int indexOfUrlChar(char c) {
        // Maps A–Z to 0–25, a–z to 26–51 (10 + 16 = 26), 0–9 to 52–61, '-' to 62 and '_' to 63.
        // '.' gives 64, outside the 0–63 digit range; every other character gives -1.
        if (c >= 'A' && c <= 'Z') return c - 'A';
        if (c >= 'a' && c <= 'z') return c - 'a' + 10 + 16;
        if (c >= '0' && c <= '9') return c - '0' + 2 + 50;
        if (c == '-') return 62;
        if (c == '_') return 63;
        if (c == '.') return CHARS_TRANS_SIZE;

        return -1;
    }

    /**
     * Char of url index char.
     *
     * @param n the n
     * @return the char
     */
    public static char charOfUrlIndex(int n) {
        // This is the inverse of indexOfUrlChar for 0–63 only. Negative values and 64 and above,
        // including the 64 that '.' maps to, return char 0.
        if (n < 0) return 0;
        if (n < 26) return (char) (n - 0 + 'A');
        if (n < 52) return (char) (n - 26 + 'a');
        if (n < CHARS_TRANS_SIZE - 2) return (char) (n - 52 + '0');

        if (n == CHARS_TRANS_SIZE - 2) return '-';
        if (n == CHARS_TRANS_SIZE - 1) return '_';

        return 0;
    }
}
