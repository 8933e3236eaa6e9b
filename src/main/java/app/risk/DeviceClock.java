/*
 * Builds a per-boot id from the clock once, then hands the same object to every caller in the
 * process.
 */
package app.risk;

import android.os.SystemClock;

/** The device's clock as an id: the instant it last booted, which stays the same until a reboot. */
final class DeviceClock
  {
    private static DeviceClock instance;
    final String id;

    private DeviceClock()
    {
      // This is wall-clock time minus time since boot, in whole seconds. For example, 5,000,500 ms
      // minus 1,000,000 ms gives 4,000,500, so the id is "4000".
      id = String.valueOf((System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000L);
    }

    static DeviceClock getInstance()
    {
      if (instance == null)
        instance = new DeviceClock();
      return instance;
    }
  }
