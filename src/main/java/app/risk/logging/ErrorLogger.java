/*
 * Routes the collector's output to Android's log, tagged with the calling class's simple name.
 */
package app.risk.logging;

import android.util.Log;

/** Writes the collector's messages and caught errors to the device log. */
public final class ErrorLogger
  {
    private ErrorLogger() {}

    public static void log(Class<?> owner, int level, String message)
    {
      // Level 0 or below logs at DEBUG and anything higher at WARN, so level 2 gives WARN.
      Log.println(level <= 0 ? Log.DEBUG : Log.WARN, owner.getSimpleName(), message);
    }

    public static void logError(Class<?> owner, Throwable error)
    {
      // The error's text becomes the message, and its stack trace is attached.
      Log.e(owner.getSimpleName(), String.valueOf(error), error);
    }
  }
