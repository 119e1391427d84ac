/*
 * Static helpers for the char arrays that a request keeps its fields in: converting from and to
 * String, testing for emptiness and zeroing contents in place.
 */
package com.solretix.challenge;

import java.util.Arrays;

/**
 * Helpers for the char arrays that hold a request's fields.
 */
public final class CharArrayUtils {
    private CharArrayUtils() {
    }

    public static char[] toChars(String value) {
        // A null String stays null rather than becoming an empty array, and isEmpty treats both
        // the same way.
        return value == null ? null : value.toCharArray();
    }

    // True for null or empty.
    public static boolean isEmpty(char[] chars) {
        return chars == null || chars.length == 0;
    }

    // Null-safe: a field that was never set is written as "".
    public static String asString(char[] chars) {
        return chars == null ? "" : new String(chars);
    }

    // Overwrites the array in place. Does nothing for null.
    public static void wipe(char[] chars) {
        if (chars != null) {
            // Every element becomes '\0' and the length is kept, so a wiped "abc" holds three zero
            // chars.
            Arrays.fill(chars, '\0');
        }
    }
}
