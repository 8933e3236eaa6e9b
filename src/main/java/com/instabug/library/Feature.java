/*
 * Names each switchable SDK feature, and the two states a feature can be in.
 */
package com.instabug.library;

/** The SDK's features that a host app can switch on or off. */
public enum Feature {
    SURVEYS, SESSION_PROFILER, TRACK_USER_STEPS, REPRO_STEPS, CONSOLE_LOGS, FEATURE_REQUESTS;

    public enum State {
        ENABLED, DISABLED
    }
}
