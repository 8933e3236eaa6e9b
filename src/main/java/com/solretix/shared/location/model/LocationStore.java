/*
 * Stores location data handed in through LocationCallback; each call replaces the last value, and
 * location stays null until the first call.
 */
package com.solretix.shared.location.model;

import com.solretix.shared.location.callback.LocationCallback;

/** Keeps the newest location it is handed. */
public final class LocationStore extends ConfigStore implements LocationCallback {
    public LocationData location;

    @Override
    public void onLocation(LocationData data) {
        location = data;
    }
}
