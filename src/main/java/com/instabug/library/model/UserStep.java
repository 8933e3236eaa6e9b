/*
 * Mutable record of one user gesture with its view, text, activity and time; toString gives only
 * the message, which may be null.
 */
package com.instabug.library.model;

/** One thing the user did on a screen. */
public final class UserStep {
    public enum GestureType {
        TAP, DOUBLE_TAP, LONG_PRESS, SCROLL, SWIPE, PINCH, FLING, SHAKE
    }

    public GestureType type;
    public String message;
    public String viewType;
    public String viewText;
    public String activityName;
    public long timeStamp;

    @Override
    public String toString() {
        return message;
    }
}
