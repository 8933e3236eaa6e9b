package com.instabug.library.core;

import com.instabug.library.Feature;

import java.util.EnumMap;
import java.util.Map;

/** Each feature's state as the host app set it; every feature starts available and enabled. */
public final class InstabugCore {
    private static final Map<Feature, Feature.State> states = new EnumMap<>(Feature.class);

    private InstabugCore() {}

    public static boolean isFeatureAvailable(Feature feature) {
        return true;
    }

    public static Feature.State getFeatureState(Feature feature) {
        Feature.State state = states.get(feature);
        return state == null ? Feature.State.ENABLED : state;
    }

    public static void setFeatureState(Feature feature, Feature.State state) {
        states.put(feature, state);
    }
}
