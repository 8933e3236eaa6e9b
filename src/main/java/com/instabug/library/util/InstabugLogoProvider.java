/*
 * Builds the logo on every call as a fresh 48 by 48 ARGB_8888 square, 9,216 bytes of pixels,
 * filled with one colour.
 */
package com.instabug.library.util;

import android.graphics.Bitmap;
import android.graphics.Color;

/** The "powered by" logo: a plain placeholder square. */
public final class InstabugLogoProvider {
    private InstabugLogoProvider() {}

    public static Bitmap getInstabugLogo() {
        Bitmap logo = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.parseColor("#1D82DC"));
        return logo;
    }
}
