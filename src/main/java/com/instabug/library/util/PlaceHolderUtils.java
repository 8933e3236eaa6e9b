/*
 * Resolves user-facing text by preferring the host app's custom text for a key.
 */
package com.instabug.library.util;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugCustomTextPlaceHolder;

public final class PlaceHolderUtils {
    private PlaceHolderUtils() {}

    /** The text the host app set for the key, or the SDK's own when it set none. */
    public static String getPlaceHolder(InstabugCustomTextPlaceHolder.Key key, String defaultText) {
        String text = Instabug.getCustomTextPlaceHolders().get(key);
        // A null custom text and an empty one both fall back, so a host cannot blank out a label
        // this way.
        return text == null || text.isEmpty() ? defaultText : text;
    }
}
