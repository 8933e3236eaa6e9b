/*
 * Hides the soft keyboard through the input method service, using the window token of the
 * activity's focused view.
 */
package com.instabug.library.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class SystemServiceUtils {
    private SystemServiceUtils() {}

    public static void hideInputMethod(Activity activity) {
        // A null activity, or one with no focused view, does nothing, because there is no window
        // token to hide from.
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
