/*
 * Holds five timelines of sampled device state plus total storage, and turns them into, or back
 * out of, one JSON object keyed by timeline. Samplers append entries without timestamps. toJson
 * first rewrites each entry's timestamp from its index and sampling rate, then wraps each list as
 * a timeline array. fromJson reads the same shape back through each entry type's parser. lastN
 * returns the tail of a list without touching the original.
 */
package com.instabug.library.sessionprofiler.entries;

import com.instabug.library.util.DeviceStateProvider;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceStateProfile implements Serializable{

    public LinkedList<TimelineEntry> batteryTimeline = new LinkedList<>();
    public LinkedList<TimelineEntry> connectivityTimeline = new LinkedList<>();
    public LinkedList<TimelineEntry> memoryTimeline = new LinkedList<>();
    public LinkedList<TimelineEntry> storageTimeline = new LinkedList<>();
    public LinkedList<TimelineEntry> orientationTimeline = new LinkedList<>();
    /**
     * Captured once at construction rather than per sample, and written under storage as total.
     */
    public long totalStorage = 0;

    public DeviceStateProfile() {
        this.totalStorage = DeviceStateProvider.getTotalStorage();
    }

    /**
     * Works on a clone, so the caller's list is unchanged. A list shorter than n is returned
     * whole. Otherwise the last n entries are taken from the end and prepended, which keeps their
     * original order; for example, A B C D with n 2 gives C D.
     */
    public static LinkedList<TimelineEntry> lastN(LinkedList<TimelineEntry> list, int n){
        LinkedList<TimelineEntry> lastN = new LinkedList<>();
        LinkedList<TimelineEntry> copy = (LinkedList<TimelineEntry>) list.clone();
        if (copy.size() < n) {
            lastN.addAll(copy);
            return  lastN;
        }

        for (int i = 0; i < n; i++) {
            TimelineEntry entry = copy.pollLast(); 
            if (entry != null) {
                lastN.addFirst(entry);
                continue;
            } 
            break;
        }
        copy.clear();
        copy.addAll(lastN);
        return lastN;
    }


    /**
     * Sets each entry's timestamp from its position, treating interval as samples per minute; the
     * result is seconds rounded to two decimals. With interval 30, index 1 gives 1/30 of 60000 =
     * 2000 ms, and round(200.0)/100 = 2.0. With interval 120 the same index gives 500 ms and 0.5.
     */
    private static void normalize(LinkedList<TimelineEntry> list, float interval) {
        for (int i = 0; i < list.size(); i++) {
            long miliSeconds = (long) (i / interval * (60 * 1000));
            double timestamp = Math.round(miliSeconds / 10.0) / (double) 100;
            list.get(i).timestamp = timestamp;
        }

    }

    /**
     * Rewrites the timestamps of all entries in place before serializing, so any earlier
     * timestamps, including ones read by fromJson, are replaced.
     */
    public JSONObject toJson() {
        // sample interval is 2 seconds for Battery, Connectivity and Orientation, and 0.5 seconds for Memory and
        // Storage a normalize is needed for every timeline to get info per minute.
        normalize(batteryTimeline, 30);
        normalize(connectivityTimeline, 30);
        normalize(orientationTimeline, 30);
        normalize(memoryTimeline, 120);
        normalize(storageTimeline, 120);
        JSONObject profileJSON = new JSONObject();
        try {
            profileJSON.put("version", 1)
                    .put("platform", "Android")
                    .put("battery", timelineToJson(batteryTimeline))
                    .put("orientation", timelineToJson(orientationTimeline))
                    .put("battery", timelineToJson(batteryTimeline))
                    .put("connectivity", timelineToJson(connectivityTimeline))
                    .put("memory", timelineToJson(memoryTimeline))
                    .put("storage", timelineToJson(storageTimeline).
                            put("total", totalStorage));
        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and the partly filled object is still
            // returned.
            e.printStackTrace();
        }
        return profileJSON;
    }


    private static JSONObject timelineToJson(LinkedList<TimelineEntry> entry) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("timeline", TimelineEntry.toJsonArray(entry));
        return obj;
    }

    /**
     * Starts from a fresh profile, so any timeline that is not reached keeps its empty list. A
     * JSONException at any key stops reading, leaves the later timelines empty and still returns
     * the profile.
     */
    public static DeviceStateProfile fromJson(JSONObject deviceStateProfile) {
        DeviceStateProfile profile = new DeviceStateProfile();
        try {
            JSONArray batteryTimeline = deviceStateProfile.getJSONObject("battery").getJSONArray("timeline");
            LinkedList<TimelineEntry> batteryEntries = new LinkedList<>();
            for (int i = 0; i < batteryTimeline.length(); i++) {
                JSONObject obj = batteryTimeline.getJSONObject(i);
                // Battery is parsed inline rather than by an entry parser. plugged must be
                // present, or the whole read stops.
                BatteryEntry entry = new BatteryEntry((float) obj.getDouble("v"), obj.getBoolean("plugged"));
                entry.timestamp = obj.getDouble("t");
                batteryEntries.add(entry);
            }
            profile.batteryTimeline = batteryEntries;
            JSONArray connectivityTimeline = deviceStateProfile.getJSONObject("connectivity").getJSONArray("timeline");
            profile.connectivityTimeline = ConnectivityEntry.fromJsonArray(connectivityTimeline);
            JSONArray orientationTimeline = deviceStateProfile.getJSONObject("orientation").getJSONArray("timeline");
            profile.orientationTimeline = OrientationEntry.fromJsonArray(orientationTimeline);
            JSONArray memoryTimeline = deviceStateProfile.getJSONObject("memory").getJSONArray("timeline");
            profile.memoryTimeline = UsageEntry.fromJsonArray(memoryTimeline);
            JSONArray storageTimeline = deviceStateProfile.getJSONObject("storage").getJSONArray("timeline");
            profile.storageTimeline = UsageEntry.fromJsonArray(storageTimeline);
        } catch (
                JSONException e)

        {
            e.printStackTrace();
        }


        return profile;
    }
}
