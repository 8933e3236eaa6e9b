/*
 * Changes a view's background colour, keeping its drawable whenever that drawable's colour can be
 * set in place.
 */
package com.instabug.featuresrequest.utils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public final class ViewUtils {
    private ViewUtils() {}

    /** Recolours the view's background, keeping its shape and alpha. */
    public static void applyBackgroundColor(View view, int color) {
        Drawable background = view.getBackground();
        // Setting the colour on the existing drawable keeps its corners, stroke and bounds.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background).setColor(color);
        } else {
            // Any other background, or none at all, is replaced by a plain colour, so an image or
            // ripple background is lost.
            view.setBackgroundColor(color);
        }
    }
}
