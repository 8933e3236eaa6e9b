/*
 * Recolours a view's background, keeping a shape background's outline and falling back to a flat
 * colour for any other background.
 */
package com.instabug.library.util;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public final class DrawableUtils {
    private DrawableUtils() {}

    /** Fills the view's shape background with the colour, or its plain background when it has no shape. */
    public static void setColor(View view, int color) {
        // mutate() gives this view its own drawable state, so other views sharing the shape keep
        // their colour; a null background takes the else branch.
        if (view.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) view.getBackground().mutate()).setColor(color);
        } else {
            view.setBackgroundColor(color);
        }
    }
}
