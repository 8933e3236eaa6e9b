/*
 * Reads one string resource in a chosen locale without changing the locale the app is using.
 */
package com.instabug.library.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public final class LocaleUtils {
    private LocaleUtils() {}

    /** The string resource as it reads in the given locale. */
    public static String getLocaleStringResource(Locale locale, int resId, Context context) {
        // The configuration is copied before setLocale, so the context's own resources stay
        // untouched; the string comes from a separate configuration context.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getString(resId);
    }
}
