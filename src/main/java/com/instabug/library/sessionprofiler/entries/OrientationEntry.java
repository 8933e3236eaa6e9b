/*
 * Orientation timeline sample storing the orientation string as its value, with a parser that
 * rebuilds entries from t/v JSON objects.
 */
package com.instabug.library.sessionprofiler.entries;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrientationEntry extends TimelineEntry {
    private String orientation;

    public OrientationEntry(String orientation) {
        this.orientation = orientation;
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        return toJson(orientation);
    }

    /**
     * Keeps array order. Each object needs both v and t, or a JSONException reaches the caller,
     * which stops the whole profile read.
     */
    static LinkedList<TimelineEntry> fromJsonArray(JSONArray array) throws JSONException {
        LinkedList<TimelineEntry> batteryEntries = new LinkedList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            OrientationEntry entry = new OrientationEntry(obj.getString("v"));
            entry.timestamp = obj.getDouble("t");
            batteryEntries.add(entry);
        }
        return batteryEntries;
    }
}
