/*
 * Cuts text to a length limit: ("abcdef", 4) gives "abcd", and ("abc", 4) returns the text
 * unchanged.
 */
package com.instabug.library.util;

public final class StringUtility {
    private StringUtility() {}

    /** The first maxLength characters of the text, or all of it when it is shorter. */
    public static String trimString(String text, int maxLength) {
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }
}
