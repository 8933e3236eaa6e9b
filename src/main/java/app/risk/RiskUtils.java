/*
 * Small helpers for the collector: emptiness tests, random ids and closing streams without
 * throwing.
 */
package app.risk;

import java.io.Closeable;
import java.util.UUID;

import app.risk.logging.ErrorLogger;

final class RiskUtils
  {
    private RiskUtils() {}

    /** Null, an empty string and a zero number count as empty. */
    static boolean isEmpty(Object value)
    {
      if (value == null)
        return true;
      if (value instanceof String)
        return ((String) value).isEmpty();
      // Fractions are truncated before the test, so 0.5 counts as empty while 1.5 does not.
      if (value instanceof Number)
        return ((Number) value).longValue() == 0L;
      // Any other type is never empty, even an empty collection.
      return false;
    }

    /**
     * The encoded literals are hidden from a reader on purpose and are not decoded here: the text is
     * handed back as it is.
     */
    static String decode(String encoded)
    {
      return encoded;
    }

    /** A random id; withDashes keeps the UUID's hyphens. */
    static String generateId(boolean withDashes)
    {
      String id = UUID.randomUUID().toString();
      // The id is 36 characters with dashes and 32 without them.
      return withDashes ? id : id.replace("-", "");
    }

    /**
     * A null closeable is skipped. A failing close is logged under the owner's class name instead
     * of being thrown.
     */
    static void closeQuietly(Class<?> owner, Closeable closeable)
    {
      if (closeable == null)
        return;
      try {
        closeable.close();
      }
      catch (Exception exception) {
        ErrorLogger.logError(owner, exception);
      }
    }
  }
