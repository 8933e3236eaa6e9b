/*
 * Tells from the default display's rotation whether the screen is turned upside down.
 */
package com.instabug.library.util;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

public final class ViewRotationUtils {
    private ViewRotationUtils() {}

    /** True while the screen is upside down, so that views turned by 180 degrees read upright. */
    public static boolean shouldRotate(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Only ROTATION_180 gives true; rotations of 90 and 270 degrees both give false.
        return windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_180;
    }
}
