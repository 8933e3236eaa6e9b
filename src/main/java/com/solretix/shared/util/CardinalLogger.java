/*
 * Singleton logger that writes every message to Android logcat and also appends a line stamped
 * with epoch seconds to one in-memory string. logEvent, logError and logDebug end by flushing,
 * which prints the whole accumulated string under a fixed tag and empties it. logInfo only
 * appends, so its lines stay in the buffer until the next flushing call.
 */
package com.solretix.shared.util;

import android.util.Log;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import com.solretix.shared.location.PaymentScheme;

public class CardinalLogger {

    public PaymentScheme config;
    private static final CardinalLogger INSTANCE = new CardinalLogger();
    private static final String TAG = CardinalLogger.class.getName();

    /**
     * Seeded with an initialization line that appears in the first flush.
     */
    private String log =  TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + "  : Cardinal Event Initialized" + "\n";

    public final void flush(){

        Log.d("CARDINAL EVENT LOG \n", log);
        log = "NEW LOG STARTS";
        log = "";
    }

    private CardinalLogger(){

    }

    public static CardinalLogger getInstance(){

        return INSTANCE;
    }

    public final void logEvent(String tag, LogDetail logDetail) {
        Log.d(tag, logDetail.getDescription());
        log += TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + " - " +
                tag + " - " + logDetail.getCode() + " - " + logDetail.getDescription() + "\n";
        this.flush();
    }

    public final void logInfo(String tag, String msg) {
        Log.i(tag, msg);
        log += TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + " -  " +
                tag + " -  " +  msg + "\n";
    }

    public final void logError(String tag, String msg, Exception e) {
        Log.d(tag, msg);
        log += TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + " - " +
                tag + " - " + msg + "\n";
        // The stack frames are joined on one line in bracketed array form.
        log += Arrays.toString(e.getStackTrace()) + "\n";
        this.flush();
    }

    public final void logDebug(String tag, String msg) {
        Log.d(tag, msg);
        log += TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + " - " +
                tag + " - " + msg + "\n";
        this.flush();
    }

}
