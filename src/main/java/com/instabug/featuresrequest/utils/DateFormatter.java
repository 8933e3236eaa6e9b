/*
 * Formats a millisecond timestamp, such as a timeline entry's date, using the medium date pattern
 * the device's settings choose.
 */
package com.instabug.featuresrequest.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

public final class DateFormatter {
    private DateFormatter() {}

    /** The date in the user's medium date format. */
    public static String format(Context context, long date) {
        return DateFormat.getMediumDateFormat(context).format(new Date(date));
    }
}
