/*
 * Writes to the Android log at error, debug and verbose level, tagging each line with the simple
 * class name of the caller.
 */
package com.instabug.library.util;

import android.util.Log;

public final class InstabugSDKLogger {
    private InstabugSDKLogger() {}

    public static void e(Object owner, String message, Throwable error) {
        Log.e(tag(owner), message, error);
    }

    public static void e(Object owner, String message) {
        Log.e(tag(owner), message);
    }

    public static void d(Object owner, String message) {
        Log.d(tag(owner), message);
    }

    public static void v(Object owner, String message) {
        Log.v(tag(owner), message);
    }

    /**
     * A Class argument is named directly and any other object by its runtime class; a null owner
     * throws NullPointerException before anything is logged.
     */
    private static String tag(Object owner) {
        return owner instanceof Class ? ((Class<?>) owner).getSimpleName() : owner.getClass().getSimpleName();
    }
}
