/*
 * Resolves theme attributes to colour ints; passing true for resolveRefs follows attribute
 * references to the final value.
 */
package com.instabug.library.util;

import android.content.Context;
import android.util.TypedValue;

public final class AttrResolver {
    private AttrResolver() {}

    /** The colour the context's theme gives the attribute, or 0 when the theme has none. */
    public static int resolveAttributeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.data : 0;
    }

    public static int getBackgroundColor(Context context) {
        // Uses the platform's colorBackground attribute, so it returns 0 for a theme without it.
        return resolveAttributeColor(context, android.R.attr.colorBackground);
    }
}
