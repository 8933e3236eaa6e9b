/*
 * Keeps the host's per-feature choices in one shared EnumMap. Every method locks the instance, so
 * threads see a single consistent map.
 */
package com.instabug.library;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

/** Keeps the feature states the host app set; a feature nobody set is enabled. */
public final class FeatureManager {
    private static FeatureManager instance;
    private final Map<Feature, Feature.State> states = new EnumMap<>(Feature.class);

    private FeatureManager() {}

    public static synchronized FeatureManager getInstance() {
        if (instance == null) {
            instance = new FeatureManager();
        }
        return instance;
    }

    public synchronized Feature.State getState(Feature feature) {
        Feature.State state = states.get(feature);
        // For example, after setState(SURVEYS, DISABLED), SURVEYS reads DISABLED, while
        // CONSOLE_LOGS, which was never set, reads ENABLED.
        return state == null ? Feature.State.ENABLED : state;
    }

    public synchronized void setState(Feature feature, Feature.State state) {
        // Setting a feature again replaces its earlier state.
        states.put(feature, state);
    }

    /** Drops the cached states, so every feature is back to its default. */
    public synchronized void flushCache(Context context) {
        states.clear();
    }
}
