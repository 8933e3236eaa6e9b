package com.instabug.survey.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    /**
     * Hides the keyboard of the specified activity.
     * @param activity The Activity in which its keyboard should be hidden.
     */
    public static void hideKeyboard(Activity activity) {
        // A null activity is ignored.
        if (activity != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            View view = activity.getCurrentFocus();
            // With nothing focused, a new unattached View is used. Its window token is null,
            // unlike a focused view's.
            if (view == null) {
                view = new View(activity);
            }

            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
