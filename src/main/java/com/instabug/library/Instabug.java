package com.instabug.library;

import android.content.Context;
import android.graphics.Color;

/** The SDK's settings that its screens read: theme, primary colour and the host's application context. */
public final class Instabug {
    private static InstabugColorTheme theme = InstabugColorTheme.InstabugColorThemeLight;
    private static int primaryColor = Color.parseColor("#1D82DC");
    private static Context applicationContext;

    private Instabug() {}

    public static InstabugColorTheme getTheme() {
        return theme;
    }

    public static void setTheme(InstabugColorTheme colorTheme) {
        theme = colorTheme;
    }

    public static int getPrimaryColor() {
        return primaryColor;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** Kept from the first SDK screen the host opens. */
    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
