/*
 * Static checks on strings used for field validation, plus Base64 decoding to UTF-8 text. Every
 * check calls equals or length on its argument, so a null argument throws NullPointerException.
 */
package com.solretix.shared.util;

import android.os.Build;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public final class StringUtils {

    public static String messageType = "CReq";

    public static boolean isNotEmpty(String data){

        return !data.equals("");

    }


    public static boolean isExactLength(String data, int length){

        return !data.equals("") && data.length() == length;

    }

    // Compares only against the first two entries of values.
    public static boolean isOneOf(String number, String[] values){

        // The number must be empty or one character long, and values needs at least two entries;
        // e.g. "a" against {"A","b"} matches case-insensitively and returns true.
        if (isEmptyOrExactLength(number, 1)){

            boolean equal = false;

            for (int i = 0; i < 2; i ++){

                String validId = values[i];
                if (!equal) {

                    equal = number.equalsIgnoreCase(validId);
                }
            }
            return equal;
        }
        else {
            return false;
        }

    }


    public static boolean isValidText(String text){

        // The literal CARDINAL_DEFAULT_TEXT counts as not supplied, just as empty text does.
        if (text.equals("CARDINAL_DEFAULT_TEXT")){

            return false;
        }
        else {

            return !text.equals("");
        }

    }

    public static boolean isWithinMaxLength(String text, int length) {

        if (!text.equals("")) {
            return text.length() <= length;
        } else {
            return true;
        }
    }

    public static boolean isUuid(String text){

        // Checks only the length of 36 characters, not hyphens or hex digits.
        return (text.length() == 36);

    }

    public static boolean isDefaultOrWithinLength(String text, int length){

        // Unlike isValidText, this method accepts the default placeholder and rejects empty text.
        if (text.equals("CARDINAL_DEFAULT_TEXT")){

            return true;
        }
        else {
            return ((!text.equals("")) && (text.length() <= length));
        }

    }

    public static String decodeBase64(String base64Input) throws UnsupportedEncodingException {

        byte[] decodedBytes = Base64.decode(base64Input, Base64.DEFAULT);
        String decodedString;

        // Both branches decode as UTF-8; the constant avoids the checked charset-name lookup on
        // API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decodedString = new String( decodedBytes, StandardCharsets.UTF_8 );
        }
        else {
            decodedString = new String( decodedBytes, "UTF-8" );
        }
        return decodedString;
    }

    public static boolean isEmptyOrExactLength(String text, int expectedLength) {

        if (!text.equals("")) {

            return text.length() == expectedLength;
        }
        else {
            return true;
        }
    }
}
