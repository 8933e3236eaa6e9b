/*
 * Holds the SDK's process-wide appearance and context settings in static fields.
 * setApplicationContext also starts activity tracking.
 */
package com.instabug.library;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;

import com.instabug.library.tracking.InstabugInternalTrackingDelegate;

import java.util.Locale;

/** The SDK's settings that its screens read: theme, primary colour and the host's application context. */
public final class Instabug {
    /**
     * Defaults to the light theme. The primary colour is parsed once from its hex string when the
     * class loads.
     */
    private static InstabugColorTheme theme = InstabugColorTheme.InstabugColorThemeLight;
    private static int primaryColor = Color.parseColor("#1D82DC");
    /**
     * Null until setApplicationContext runs.
     */
    private static Context applicationContext;
    private static InstabugCustomTextPlaceHolder placeHolders = new InstabugCustomTextPlaceHolder();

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

    /** Kept from the host's start or the first SDK screen it opens; from then on the current activity is tracked. */
    public static void setApplicationContext(Context context) {
        // The application context is kept rather than the one passed in, so holding it does not
        // keep an activity alive.
        applicationContext = context.getApplicationContext();
        // Tracking is registered on the Application object, which is what an app's application
        // context is.
        InstabugInternalTrackingDelegate.getInstance().track((Application) applicationContext);
    }

    public static Locale getLocale(Context context) {
        // Takes the first locale in the configuration's list, which is the user's most preferred
        // one.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static InstabugCustomTextPlaceHolder getCustomTextPlaceHolders() {
        return placeHolders;
    }

    public static void setCustomTextPlaceHolders(InstabugCustomTextPlaceHolder customTextPlaceHolder) {
        // Replaces the whole set, so texts set on the earlier object no longer apply.
        placeHolders = customTextPlaceHolder;
    }
}
