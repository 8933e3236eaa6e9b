/*
 * Holder for the session phases that SessionStateEventBus posts to subscribers.
 */
package com.instabug.library.model;

public final class SessionEvent {
    public enum Phase {
        START, FINISH
    }
}
