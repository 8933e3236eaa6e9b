/*
 * Receives each location fix after it has been wrapped as LocationData.
 */
package com.solretix.shared.location.callback;

import com.solretix.shared.location.model.LocationData;

public interface LocationCallback {
    void onLocation(LocationData data);
}
