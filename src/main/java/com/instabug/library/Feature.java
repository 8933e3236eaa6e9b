package com.instabug.library;

/** The SDK's features that a host app can switch on or off. */
public enum Feature {
    SURVEYS;

    public enum State {
        ENABLED, DISABLED
    }
}
