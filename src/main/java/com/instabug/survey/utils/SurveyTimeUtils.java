package com.instabug.survey.utils;

/**
 * Contains utilities to work with time.
 */
public final class SurveyTimeUtils {

    /**
     * Returns number of days since the specified millis.
     * @param millis The time in milliseconds to get the number of days since it.
     */
    public static int daysSince(long millis) {
        // Whole days, truncated toward zero: 36 hours ago gives 1, and a time 12 hours ahead gives
        // 0.
        return (int) ((System.currentTimeMillis() - millis) / (1000L * 60 * 60 * 24));
    }
}
