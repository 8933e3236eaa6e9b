/*
 * Records the active network at sample time as a type string and an optional network name. It also
 * converts such entries to and from the t/v JSON objects used by the timelines.
 */
package com.instabug.library.sessionprofiler.entries;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.instabug.library.util.DeviceStateProvider;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectivityEntry extends TimelineEntry {

    private String type;
    private String networkName;

    private ConnectivityEntry() {

    }

    public static ConnectivityEntry capture(Context context) {
        ConnectivityEntry entry = new ConnectivityEntry();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network yields no_connection. A network that is neither Wi-Fi nor mobile
        // leaves both type and name null.
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                entry.type = "WIFI";
                entry.networkName = DeviceStateProvider.getWifiSSID(context);
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                entry.networkName = DeviceStateProvider.getCarrier(context);
                // For mobile data the type is the subtype name reported by the system rather than
                // a fixed label.
                entry.type = activeNetwork.getSubtypeName();
            }
        } else {
            entry.type = "no_connection";
        }
        return entry;
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        JSONObject json = this.toJson(this.type);
        // name is written only when known, so a no_connection entry carries just t and v.
        if (networkName != null) {
            json.put("name", networkName);
        }
        return json;
    }

    /**
     * Rebuilds entries in array order, copying t into the timestamp and v into the type; name is
     * optional. A missing t or v throws JSONException to the caller.
     */
    static LinkedList<TimelineEntry> fromJsonArray(JSONArray array) throws JSONException {
        LinkedList<TimelineEntry> batteryEntries = new LinkedList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            ConnectivityEntry entry = new ConnectivityEntry();
            entry.timestamp = obj.getDouble("t");
            entry.type = obj.getString("v");
            if (obj.has("name")) {
                entry.networkName = obj.getString("name");
            }
            batteryEntries.add(entry);
        }
        return batteryEntries;
    }
}
