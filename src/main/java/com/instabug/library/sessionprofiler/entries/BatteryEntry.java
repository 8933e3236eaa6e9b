/*
 * Battery timeline sample holding a charge level and a plugged flag, serialized as the shared t/v
 * object with an extra plugged key.
 */
package com.instabug.library.sessionprofiler.entries;

import org.json.JSONException;
import org.json.JSONObject;

public final class BatteryEntry extends TimelineEntry {
    private float level;
    private boolean plugged;
    public BatteryEntry(float level, boolean plugged) {
        this.level = level;
        this.plugged = plugged;
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        JSONObject json = toJson(level);
        json.put("plugged", plugged);
        return json;
    }
}
