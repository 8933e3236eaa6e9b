/*
 * Keeps a location's latitude and longitude as decimal strings and turns them into a JSON object
 * with Latitude and Longitude keys.
 */
package com.solretix.shared.location.model;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

import com.solretix.shared.util.CardinalLogger;

public final class LocationData {

  private CardinalLogger logger = CardinalLogger.getInstance();

  /**
   * Default Constructor
   */
  public LocationData() {
  }

  /**
   * Constructor using Location
   *
   * @param location - Android Location
   */
  public LocationData(Location location) {

    CardinalLogger.getInstance().logInfo("DD06", "Initiated");

    // The location must not be null; String.valueOf turns a latitude of 51.5 into "51.5".
    this.latitude = String.valueOf(location.getLatitude());
    this.longitude = String.valueOf(location.getLongitude());
  }

  public String latitude;
  public String longitude;

  /**
   * Construct a JSONObject from this object
   *
   * @return {@link JSONObject} from current object
   */
  public final JSONObject toJson() {

    JSONObject json = new JSONObject();
    try {

      // putOpt skips null values, so an object made with the default constructor produces an empty
      // JSON object.
      json.putOpt("Latitude", latitude);
      json.putOpt("Longitude", longitude);

    } catch (JSONException e) {
      // The error is only logged, and whatever was already put in json is still returned.
      logger.logDebug("DD06 :", e.getLocalizedMessage());
    }

    CardinalLogger.getInstance().logInfo("DD06", "JSON created");
    return json;
  }
}
