/*
 * A shared flag for feature requests. enabled stays false until it is assigned.
 */
package com.instabug.featuresrequest.settings;

/** Feature requests' settings as FeatureRequestSettings.init() last read them. */
public final class FeatureRequestConfig {
    private static FeatureRequestConfig instance;
    public boolean enabled;

    /**
     * Synchronized, so concurrent first callers share a single instance.
     */
    public static synchronized FeatureRequestConfig getInstance() {
        if (instance == null) {
            instance = new FeatureRequestConfig();
        }
        return instance;
    }
}
