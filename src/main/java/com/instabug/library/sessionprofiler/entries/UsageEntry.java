/*
 * Used and optional total counts for memory or storage samples. They are serialized as t/v JSON,
 * with total added only when positive, and parsed back from the same shape.
 */
package com.instabug.library.sessionprofiler.entries;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UsageEntry extends TimelineEntry {
    private long used;
    private long total;

    public UsageEntry(long used) {
        this.used = used;
    }

    public UsageEntry(long used, long total) {
        this.used = used;
        this.total = total;
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        JSONObject json = toJson(used);
        // A total of 0 is the one-argument constructor's case, so storage samples omit the key.
        if (total > 0)
            json.put("total", total);
        return json;
    }

    static LinkedList<TimelineEntry> fromJsonArray(JSONArray array) throws JSONException {
        LinkedList<TimelineEntry> usageEntries = new LinkedList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            UsageEntry entry = new UsageEntry(obj.getLong("v"));

            // A missing total leaves the field at 0, matching entries that were written without
            // it.
            if (obj.has("total")) {
                entry.total = obj.getLong("total");
            }
            entry.timestamp = obj.getDouble("t");
            usageEntries.add(entry);
        }
        return usageEntries;
    }
}
