/*
 * Copies whether feature requests are switched on into FeatureRequestConfig. Any state other than
 * ENABLED reads as off.
 */
package com.instabug.featuresrequest.settings;

import com.instabug.library.Feature;
import com.instabug.library.core.InstabugCore;

public final class FeatureRequestSettings {
    private FeatureRequestSettings() {}

    /** Reads the host's current settings into the config. */
    public static void init() {
        FeatureRequestConfig.getInstance().enabled =
                InstabugCore.getFeatureState(Feature.FEATURE_REQUESTS) == Feature.State.ENABLED;
    }
}
