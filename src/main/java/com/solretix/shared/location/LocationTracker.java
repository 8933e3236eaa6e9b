/*
 * Takes the newer of the last known GPS and network fixes when constructed and passes it, wrapped
 * in LocationData, to the LocationStore given as callback. Later fixes delivered to
 * onLocationChanged are wrapped and passed on the same way.
 */
package com.solretix.shared.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.solretix.shared.location.callback.LocationCallback;
import com.solretix.shared.location.model.LocationData;
import com.solretix.shared.location.model.LocationStore;
import com.solretix.shared.util.CardinalLogger;

public final class LocationTracker implements LocationListener {

    private final String tag = this.getClass().getSimpleName();
    private CardinalLogger logger = CardinalLogger.getInstance();
    private Context context;
    private LocationCallback callback;
    private LocationManager locationManager;

    public LocationTracker(LocationStore callback, Context context) {
        this.context = context;
        this.callback = callback;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location locationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        Location locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // Zero marks a missing fix, so a provider with no fix loses to any provider that has a
        // timestamp.
        long gpsLocationTime = 0;
        if (null != locationGps) {
            gpsLocationTime = locationGps.getTime();
        }

        long networkLocationTime = 0;

        if (null != locationNetwork) {
            networkLocationTime = locationNetwork.getTime();
        }

        // Use whichever last known location is more recent
        if ( 0 < gpsLocationTime - networkLocationTime ) {
            // For example, GPS at 5000 and network at 3000 gives 2000, so GPS wins; equal times
            // choose network.
            dispatchLocation(locationGps);
        }
        else{
            // This branch is also taken when both fixes are null, and dispatchLocation then sends
            // nothing.
            dispatchLocation(locationNetwork);
        }
    }

    private void dispatchLocation(Location location) {
        // getLastKnownLocation can return null when a provider has no fix, so the callback is
        // skipped.
        if (location == null) {
            return;
        }
        LocationData data = new LocationData(location);
        callback.onLocation(data);
    }

    @Override
    public final void onLocationChanged(final Location location) {
        // Unlike dispatchLocation, this method has no null check before wrapping.
        LocationData data = new LocationData(location);
        callback.onLocation(data);
    }

    /**
     * Provider status and enable or disable events are ignored, and only fixes are forwarded.
     */
    @Override
    public final void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public final void onProviderEnabled(String s) {

    }

    @Override
    public final void onProviderDisabled(String s) {

    }

}
