package com.instabug.library.util;

import android.util.Log;

public final class InstabugSDKLogger {
    private InstabugSDKLogger() {}

    public static void e(Object owner, String message, Throwable error) {
        Log.e(tag(owner), message, error);
    }

    private static String tag(Object owner) {
        return owner instanceof Class ? ((Class<?>) owner).getSimpleName() : owner.getClass().getSimpleName();
    }
}
