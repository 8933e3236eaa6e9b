/*
 * Gives the current wall-clock time as epoch milliseconds, so the value follows any change to the
 * system clock.
 */
package com.instabug.library.util;

public final class InstabugDateFormatter {
    private InstabugDateFormatter() {}

    /** Milliseconds since the epoch, which is UTC. */
    public static long getCurrentUTCTimeStampInMiliSeconds() {
        return System.currentTimeMillis();
    }
}
