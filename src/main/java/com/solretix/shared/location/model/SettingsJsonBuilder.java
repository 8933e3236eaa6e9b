package com.solretix.shared.location.model;

import android.content.Context;

import java.io.Serializable;

import com.solretix.shared.util.CardinalLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A builder class to create a JSON object
 */
public final class SettingsJsonBuilder implements Serializable {

    private DeviceSettings settings;
    private CardinalLogger logger = CardinalLogger.getInstance();

    /**
     * The constructor of the builder to build the device settings(local)
     * @param mContext Context The current application's context
     */
    public SettingsJsonBuilder(final Context mContext) {
        settings = new DeviceSettings(mContext);
    }
    /**
     * This method builds a JSON object holding the device settings
     * @return JSONObject formatted JSON object
     */
    public final JSONObject buildJson() {

        final JSONObject jsonObj = new JSONObject();

        try {
            // The constructor always assigns this field, so the check only guards an unset field.
            if (settings != null) {
                // putOpt skips the key when the value is null, so a null settings map leaves
                // "SettingsData" out of the JSON rather than storing a JSON null.
                jsonObj.putOpt("SettingsData", settings.getSettingsData());
            }

        } catch (JSONException e) {
            // The exception is logged and not rethrown, so the caller gets an object without
            // "SettingsData".
            logger.logDebug("DD03 :", e.getLocalizedMessage());
        }
        // Runs on both paths, so this is logged even when the put failed.
        CardinalLogger.getInstance().logInfo("DD03", "JSON created");
        return jsonObj;
    }
}
