/*
 * Reads five device settings into one JSON object for a risk check. Each value comes straight from
 * the content resolver on every call, so a changed setting shows up on the next call.
 */
package com.solretix.shared.location.model;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/** The device's system settings that a risk check reads. */
public final class DeviceSettings {
    private final Context context;

    public DeviceSettings(Context context) {
        this.context = context;
    }

    /**
     * A setting the device lacks reads as 0, so all five keys are always present; for example,
     * with USB debugging on, AdbEnabled is 1. ScreenOffTimeout is in milliseconds.
     */
    public Object getSettingsData() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("AdbEnabled", Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0));
        json.put("AirplaneMode", Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
        json.put("AutoTime", Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0));
        json.put("DevelopmentSettings", Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0));
        json.put("ScreenOffTimeout", Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        return json;
    }
}
