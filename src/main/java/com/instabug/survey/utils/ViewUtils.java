/*
 * Styles survey question text to match the configured colour theme.
 */
package com.instabug.survey.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugColorTheme;

public final class ViewUtils {
    private ViewUtils() {}

    /** Question text in bold, dark on the light theme and white on the dark one. */
    public static void applyTextStyle(TextView textView) {
        // A null view is ignored.
        if (textView == null)
            return;
        // Passing the current typeface keeps its family and only adds bold.
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        // Only the dark theme gets white text; every other theme gets the dark text colour.
        textView.setTextColor(Instabug.getTheme() == InstabugColorTheme.InstabugColorThemeDark ? Color.WHITE : Color.parseColor("#212121"));
    }
}
