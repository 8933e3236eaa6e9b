/*
 * Static access point through which the SDK's parts read and change feature states, by delegating
 * to the FeatureManager singleton, and read the user's email and name. The identity lives in two
 * static fields that stay null until setUserData is first called.
 */
package com.instabug.library.core;

import com.instabug.library.Feature;
import com.instabug.library.FeatureManager;

/** The host's settings as the SDK's parts read them: feature states and the user's entered identity. */
public final class InstabugCore {
    /**
     * Null until setUserData runs; State copies it into each report as the user email.
     */
    private static String enteredEmail;
    private static String enteredUsername;

    private InstabugCore() {}

    public static boolean isFeatureAvailable(Feature feature) {
        return true;
    }

    /**
     * Reads and writes both go through FeatureManager.getInstance(), so a state set here is seen
     * by every later getFeatureState call.
     */
    public static Feature.State getFeatureState(Feature feature) {
        return FeatureManager.getInstance().getState(feature);
    }

    public static void setFeatureState(Feature feature, Feature.State state) {
        FeatureManager.getInstance().setState(feature, state);
    }

    public static String getEnteredEmail() {
        return enteredEmail;
    }

    public static String getEnteredUsername() {
        return enteredUsername;
    }

    /** The host hands in the user's identity, shown in reports and feature requests. */
    public static void setUserData(String email, String username) {
        // Both values are replaced together, so passing null for one clears it.
        enteredEmail = email;
        enteredUsername = username;
    }
}
