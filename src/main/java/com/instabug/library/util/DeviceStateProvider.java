/*
 * Static helpers that read device state afresh on each call from Android sources: a sticky battery
 * broadcast, ActivityManager memory info, StatFs on the data partition, and the Wi-Fi and
 * telephony managers. Byte counts become whole megabytes by integer division. The battery helpers
 * fall back to fixed values when the broadcast is missing. State calls these helpers once per
 * report.
 */
package com.instabug.library.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

/** The device's state as reports and the session profiler show it; memory and storage in MB. */
public final class DeviceStateProvider {
    private static final long MB = 1024 * 1024;

    private DeviceStateProvider() {}

    private static Intent battery(Context context) {
        // Registering a null receiver returns the last sticky battery broadcast without
        // subscribing, or null if there is none.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** The charge in percent, or -1 when the battery does not say. */
    public static int getBatteryLevel(Context context) {
        Intent battery = battery(context);
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level 45 on scale 100 gives 45, and level 3 on scale 4 gives 75; integer division drops
        // any fraction.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    public static String getBatteryState(Context context) {
        Intent battery = battery(context);
        // A plugged value of 0 means running on battery, so this reads Unplugged whatever the
        // charging status says.
        if (battery == null || battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == 0) {
            return "Unplugged";
        }
        // Only BATTERY_STATUS_FULL counts as Full; any other status while plugged in, even not
        // charging, reads Charging.
        return battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0) == BatteryManager.BATTERY_STATUS_FULL ? "Full" : "Charging";
    }

    public static String getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait";
    }

    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static long getUsedMemory(Context context) {
        ActivityManager.MemoryInfo info = getMemoryInfo(context);
        // 8,000,000,000 total and 3,000,000,000 available bytes give 5,000,000,000 / 1,048,576 =
        // 4768 MB.
        return (info.totalMem - info.availMem) / MB;
    }

    public static long getTotalMemory(Context context) {
        return getMemoryInfo(context).totalMem / MB;
    }

    public static long getUsedStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Measures only the internal data partition, not external storage.
        return (stat.getTotalBytes() - stat.getAvailableBytes()) / MB;
    }

    public static long getTotalStorage() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes() / MB;
    }

    /** The connected network's name, or null when it cannot be read. */
    public static String getWifiSSID(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // For a named network Android returns the SSID wrapped in double quotes, and the
            // quotes are kept.
            return wifi.getConnectionInfo().getSSID();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getCarrier(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }
}
