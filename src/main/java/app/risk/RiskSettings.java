/*
 * One shared instance holds the remote configuration and the caller's parameters. Both stay empty
 * until the caller fills them; nothing here fills them.
 */
package app.risk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** What the caller configures: the remote configuration it fetched and its own parameters. */
final class RiskSettings
  {
    private static RiskSettings instance;
    /**
     * Null until the caller assigns it.
     */
    RemoteConfig remoteConfig;
    final Params params = new Params();

    static RiskSettings getInstance()
    {
      if (instance == null)
        instance = new RiskSettings();
      return instance;
    }

    /** The remote configuration as JSON; "ka" lists the known apps' component names. */
    static final class RemoteConfig
      {
        final JSONObject json;

        RemoteConfig(JSONObject json)
        {
          this.json = json;
        }

        /**
         * A missing or non-array "ka" gives an empty list. Each entry goes through optString, so a
         * non-string entry comes back as its text form.
         */
        List<String> getKnownApps()
        {
          List<String> apps = new ArrayList<>();
          JSONArray array = json.optJSONArray("ka");
          for (int index = 0; array != null && index < array.length(); index++)
            apps.add(array.optString(index));
          return apps;
        }
      }

    static final class Params
      {
        /**
         * Both fields keep Java's defaults, 0 and null, until the caller sets them.
         */
        int sourceVersion;
        String pairingId;
      }
  }
