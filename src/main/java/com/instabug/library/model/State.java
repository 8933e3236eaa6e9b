/*
 * Snapshot of app and device state, taken entirely in the constructor, so a State must be built at
 * the moment of the report; every field is final and is read through getters. Values come from
 * DeviceStateProvider, the activity tracker, StepRecorder, VisualUserSteps, InstabugCore and
 * Android system services. Some are combined into display strings such as screen size and OS
 * level.
 */
package com.instabug.library.model;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.instabug.library.Instabug;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;
import com.instabug.library.tracking.StepRecorder;
import com.instabug.library.util.DeviceStateProvider;
import com.instabug.library.visualusersteps.VisualUserSteps;

import java.io.File;
import java.util.ArrayList;

/**
 * The app and device as they were when a report was made; memory and storage in MB. This SDK records no console,
 * SDK or network logs and no user attributes or data, so those stay empty.
 */
public final class State {
    private final String appPackageName, appVersion, batteryState, carrier, currentView, screenDensity, device,
            userEmail, locale, screenOrientation, os, screenSize, visualUserSteps, wifiSSID;
    private final int batteryLevel;
    private final boolean deviceRooted, wifiEnable;
    /**
     * duration is in milliseconds, reportedAt in epoch milliseconds, and memory and storage in MB.
     */
    private final long duration, reportedAt, usedMemory, totalMemory, usedStorage, totalStorage;
    private final ArrayList<UserStep> userSteps;
    private final ArrayList<String> consoleLog = new ArrayList<>();

    public State(Context context) {
        appPackageName = context.getPackageName();
        String version;
        try {
            // A missing package leaves appVersion null instead of failing the report; versionName
            // itself may also be null.
            version = context.getPackageManager().getPackageInfo(appPackageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        appVersion = version;
        batteryLevel = DeviceStateProvider.getBatteryLevel(context);
        batteryState = DeviceStateProvider.getBatteryState(context);
        carrier = DeviceStateProvider.getCarrier(context);
        Activity activity = InstabugInternalTrackingDelegate.getInstance().getTargetActivity();
        // Records the resumed activity's class name, or null when no activity is in front, for
        // example while the app is in the background.
        currentView = activity == null ? null : activity.getClass().getName();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // With densityDpi 420 this gives "420dpi", and a 1080 by 2340 display gives "1080x2340".
        screenDensity = metrics.densityDpi + "dpi";
        screenSize = metrics.widthPixels + "x" + metrics.heightPixels;
        device = Build.MANUFACTURER + " " + Build.MODEL;
        // Rooting is judged only by an su binary at these two system paths; any other setup is
        // reported as not rooted.
        deviceRooted = new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
        // Milliseconds since this process started, with both clocks counting from boot, deep sleep
        // included.
        duration = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
        userEmail = InstabugCore.getEnteredEmail();
        locale = Instabug.getLocale(context).toString();
        usedMemory = DeviceStateProvider.getUsedMemory(context);
        totalMemory = DeviceStateProvider.getTotalMemory(context);
        screenOrientation = DeviceStateProvider.getScreenOrientation(context);
        // API level 33, for example, gives "OS Level 33".
        os = "OS Level " + Build.VERSION.SDK_INT;
        reportedAt = System.currentTimeMillis();
        usedStorage = DeviceStateProvider.getUsedStorage();
        totalStorage = DeviceStateProvider.getTotalStorage();
        // Copies the recorder's steps, so steps recorded after this report do not change it.
        userSteps = new ArrayList<>(StepRecorder.getInstance().steps);
        visualUserSteps = VisualUserSteps.getInstance().toString();
        wifiSSID = DeviceStateProvider.getWifiSSID(context);
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // False when the Wi-Fi service is unavailable as well as when Wi-Fi is off.
        wifiEnable = wifi != null && wifi.isWifiEnabled();
    }

    public String getAppPackageName() { return appPackageName; }
    public String getAppVersion() { return appVersion; }
    public int getBatteryLevel() { return batteryLevel; }
    public String getBatteryState() { return batteryState; }
    public String getCarrier() { return carrier; }
    /**
     * Returns the live list itself, not a copy.
     */
    public ArrayList<String> getConsoleLog() { return consoleLog; }
    public String getCurrentView() { return currentView; }
    public String getScreenDensity() { return screenDensity; }
    public String getDevice() { return device; }
    public boolean isDeviceRooted() { return deviceRooted; }
    public long getDuration() { return duration; }
    public String getUserEmail() { return userEmail; }
    public String getInstabugLog() { return null; }
    public String getLocale() { return locale; }
    public long getUsedMemory() { return usedMemory; }
    public long getTotalMemory() { return totalMemory; }
    public String getNetworkLogs() { return null; }
    public String getScreenOrientation() { return screenOrientation; }
    public String getOS() { return os; }
    public long getReportedAt() { return reportedAt; }
    public String getScreenSize() { return screenSize; }
    public String getSdkVersion() { return String.valueOf(Build.VERSION.SDK_INT); }
    public long getUsedStorage() { return usedStorage; }
    public long getTotalStorage() { return totalStorage; }
    public String getUserAttributes() { return null; }
    public String getUserData() { return null; }
    public ArrayList<UserStep> getUserSteps() { return userSteps; }
    public String getVisualUserSteps() { return visualUserSteps; }
    public String getWifiSSID() { return wifiSSID; }
    public boolean isWifiEnable() { return wifiEnable; }
}
