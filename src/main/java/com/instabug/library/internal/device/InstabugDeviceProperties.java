/*
 * Device checks based on the current configuration; isTablet reads smallestScreenWidthDp, so its
 * answer does not change with rotation.
 */
package com.instabug.library.internal.device;

import android.content.Context;

public final class InstabugDeviceProperties {
    private InstabugDeviceProperties() {}

    /** A screen at least 600 dp wide on its shortest side counts as a tablet. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
