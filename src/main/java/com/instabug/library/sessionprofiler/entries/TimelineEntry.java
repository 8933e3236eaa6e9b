/*
 * Base of every timeline sample. It holds a timestamp in seconds that the profile sets before
 * output, a per-type toJson, and a shared helper that writes the t and v keys.
 */
package com.instabug.library.sessionprofiler.entries;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TimelineEntry implements Serializable {
    protected double timestamp = 0;

    protected abstract JSONObject toJson() throws JSONException;

    protected JSONObject toJson(Object value) {
        JSONObject json = new JSONObject();
        try {
            json.put("t", timestamp).
                    put("v", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Keeps list order and lets each subtype's toJson add its own keys.
     */
    public static JSONArray toJsonArray(LinkedList<TimelineEntry> entries) throws JSONException {
        JSONArray array = new JSONArray();
        for (TimelineEntry entry : entries) {
            array.put(entry.toJson());
        }
        return array;
    }

}
