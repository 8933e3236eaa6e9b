/*
 * Gathers one device, network, telephony, locale or storage reading at a time into fields of a
 * shared singleton, then serializes every field into one JSON object. Each collect call first
 * refreshes permission flags and system service handles through readServices, then fills the one
 * field picked by a numeric type code; codes with no case do nothing. Fields keep their values
 * between calls. toJson maps the -1 sentinels and null fields to null values, which the platform
 * JSONObject drops as keys, and appends extraParams last. The timestamp is fixed on the first
 * collect, so the hashed ids that mix it in stay stable for the instance.
 */
package app.risk;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import app.risk.io.BlobStorage;
import app.risk.logging.ErrorLogger;

/**
 * Singleton holder for the dynamic part of the risk payload; it supplies collect and toJson for
 * ParamsData.
 */
final class RiskBlobDynamicData extends ParamsData
  {
    /**
     * Created lazily by getInstance and shared by every caller, so values collected by one caller
     * are visible to all.
     */
    private static RiskBlobDynamicData instance;
    private String bssid;
    private String networkOperator;
    private String serialNumber;
    private String proxySetting;
    private String vpnSetting;
    private String counter;
    private String dcId;
    private String connType;
    private String deviceId;
    private String ipAddress;
    private String tzName;
    private String localeCountry;
    private String localeLang;
    private String riskCompSessionId;
    private String simSerialNumber;
    private String ssid;
    private String subscriberId;
    private String mgId;
    private String linkerId;
    private String simOperatorName;
    private String permissionFlags;
    private List<String> ipAddresses;
    private List<String> knownApps;
    private List<String> bssidArray;
    String pairingId;
    private boolean roaming;
    private boolean daylightSaving;
    private Location location;
    String phoneType;
    String confVersion;
    /**
     * Stays zero until the first readServices sets it to wall-clock milliseconds. It is never
     * reset afterwards, and dcId and mgId both mix it in.
     */
    long timestamp;
    /**
     * Re-read from the context on every collect. Each flag gates the readings that need that
     * permission.
     */
    boolean locationPermitted;
    boolean phoneStatePermitted;
    boolean readStoragePermitted;
    boolean writeStoragePermitted;
    boolean wifiStatePermitted;
    boolean networkStatePermitted;
    boolean collectionEnabled;
    Map<String, String> extraParams;
    NetworkInfo networkInfo;
    WifiInfo wifiInfo;
    GsmCellLocation gsmCellLocation;
    CdmaCellLocation cdmaCellLocation;
    TelephonyManager telephonyManager;
    WifiManager wifiManager;
    ConnectivityManager connectivityManager;
    LocationManager locationManager;
    private int tzOffset;
    /**
     * -1 marks a value that was not collected or not available; toJson writes null instead of -1.
     * The same rule holds for the int and long fields below.
     */
    private int baseStationId = -1;
    private int cellId = -1;
    private int cdmaSystemId = -1;
    private int cdmaNetworkId = -1;
    private int locationAreaCode = -1;
    private long uptime = -1L;

    private RiskBlobDynamicData() {}

    /**
     * The first call creates the instance and logs it. Later calls return that same object.
     */
    static RiskBlobDynamicData getInstance()
    {
      if (instance == null)
      {
        instance = new RiskBlobDynamicData();
        ErrorLogger.log(RiskBlobDynamicData.class, 0, "creating RiskBlobDynamicData instance");
      }
      return instance;
    }

    /**
     * Builds the JSON text by concatenation with keys lat, lng, acc and timestamp (the fix time in
     * ms). A null location or a parse failure yields null, so toJson drops the key.
     */
    private JSONObject locationToJson(Location location) {
      if (location != null)
        try {
          return new JSONObject("{\"lat\":" + location.getLatitude() + "," + "\"lng\":" + location.getLongitude() + "," + "\"acc\":" + location.getAccuracy() + "," + "\"timestamp\":" + location.getTime() + "}");
        }
        catch (Exception exception) {
          ErrorLogger.logError(getClass(), exception);
        }
      return null;
    }

    /**
     * Walks every interface and every address, skipping loopback addresses and, unless includeIpv6
     * is set, IPv6 ones. An exception part-way keeps the addresses already found. An empty result
     * becomes null, so callers and toJson treat "none" the same way.
     */
    private List<String> getIpAddresses(boolean includeIpv6) {
      List<String> addresses = new ArrayList<>();
      try {
        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
        while ((networkInterfaces != null) && (networkInterfaces.hasMoreElements())) {
          NetworkInterface networkInterface = networkInterfaces.nextElement();
          Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
          while ((inetAddresses != null) && (inetAddresses.hasMoreElements())) {
            InetAddress inetAddress = inetAddresses.nextElement();
            if (!inetAddress.isLoopbackAddress()) {
              String hostAddress = inetAddress.getHostAddress();
              if (((inetAddress instanceof Inet6Address)) && (!includeIpv6))
                continue;
              addresses.add(hostAddress);
            }
          }
        }
      }
      catch (Exception exception) {
        ErrorLogger.logError(getClass(), exception);
      }
      if (addresses.size() == 0)
        return null;
      return addresses;
    }

    private static String hmacHex(String clockId, String pairingId, long timestamp, String encodedKey)
      throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException
    {
      String message;
      // The fixed message is used only when all three inputs are empty. Otherwise any empty part
      // becomes "" and the timestamp goes between the clock id and the pairing id. Example: clock
      // id "c1", timestamp 1700 and pairing id "p9" give "c11700p9".
      if (RiskUtils.isEmpty(clockId) && RiskUtils.isEmpty(pairingId) && RiskUtils.isEmpty(Long.valueOf(timestamp)))
        message = "invalid_input";
      else
      {
        if (RiskUtils.isEmpty(clockId))
          clockId = "";
        if (RiskUtils.isEmpty(pairingId))
          pairingId = "";
        if (RiskUtils.isEmpty(Long.valueOf(timestamp)))
          message = clockId + pairingId;
        else
          message = clockId + timestamp + pairingId;
      }
      // The algorithm name is held encoded and decoded at runtime; it is also passed as the
      // algorithm of the key spec.
      String algorithm = RiskUtils.decode("SG1hY1NIQTI1Ng==");
      String key;
      // The key is the decoded encodedKey, with the timestamp appended when it is not empty. So
      // the same inputs at another timestamp give a different MAC.
      if (RiskUtils.isEmpty(Long.valueOf(timestamp)))
        key = RiskUtils.decode(encodedKey);
      else
        key = RiskUtils.decode(encodedKey) + timestamp;
      Mac mac = Mac.getInstance(algorithm);
      // key.getBytes() and message.getBytes() use the platform default charset.
      mac.init(new SecretKeySpec(key.getBytes(), algorithm));
      byte[] digest = mac.doFinal(message.getBytes());
      // OR-ing 0x100 forces three hex digits, so dropping the first keeps any leading zero. Byte
      // 10 gives "10a", then "0a"; byte -1 gives "1ff", then "ff".
      StringBuilder builder = new StringBuilder();
      // two lowercase hex digits per byte
      for (int index = 0; index < digest.length; index++)
        builder.append(Integer.toString(0x100 | 0xFF & digest[index], 16).substring(1));
      // Keeps the first 32 hex characters, which are the first 16 bytes of the MAC.
      return builder.toString().substring(0, 32);
    }

    /**
     * A null or empty input is replaced by a fixed placeholder, so a digest is always produced.
     * Like hmacHex, it returns only the first 32 hex characters (16 of the 32 digest bytes).
     */
    private static String sha256Hex(String input)
      throws NoSuchAlgorithmException
    {
      if ((input == null) || (input.isEmpty()))
        input = "invalid input in dc method";
      MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
      messageDigest.update(input.getBytes());
      byte[] digest = messageDigest.digest();
      StringBuilder builder = new StringBuilder();
      // two lowercase hex digits per byte
      for (int index = 0; index < digest.length; index++)
        builder.append(Integer.toString(0x100 | 0xFF & digest[index], 16).substring(1));
      return builder.toString().substring(0, 32);
    }

    /**
     * Runs after the standard keys are written, so an extra entry with the same name replaces the
     * standard value. An entry that fails to insert is logged and skipped.
     */
    private void putExtraParams(JSONObject object) {
      Map<String, String> params = this.extraParams;
      if (params == null)
        return;
      for (Map.Entry<String, String> entry : params.entrySet()) {
        try {
          object.put(entry.getKey(), entry.getValue());
        }
        catch (Exception exception) {
          ErrorLogger.logError(getClass(), exception);
        }
      }
    }

    // the device's services and the permissions granted, read from the collector's context
    @SuppressLint({"MissingPermission"})
    private void readServices(Context context)
    {
      // Location counts as granted when either the fine or the coarse permission is held.
      this.locationPermitted = granted(context, "android.permission.ACCESS_FINE_LOCATION") || granted(context, "android.permission.ACCESS_COARSE_LOCATION");
      this.phoneStatePermitted = granted(context, "android.permission.READ_PHONE_STATE");
      this.readStoragePermitted = granted(context, "android.permission.READ_EXTERNAL_STORAGE");
      this.writeStoragePermitted = granted(context, "android.permission.WRITE_EXTERNAL_STORAGE");
      this.wifiStatePermitted = granted(context, "android.permission.ACCESS_WIFI_STATE");
      this.networkStatePermitted = granted(context, "android.permission.ACCESS_NETWORK_STATE");
      this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // The wifi manager is fetched from the application context; the other services come from the
      // given context.
      this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      // Both infos are read only with their permission and a non-null manager. Otherwise they are
      // null, and the cases that read them store null.
      this.wifiInfo = this.wifiStatePermitted && this.wifiManager != null ? this.wifiManager.getConnectionInfo() : null;
      this.networkInfo = this.networkStatePermitted && this.connectivityManager != null ? this.connectivityManager.getActiveNetworkInfo() : null;
      android.telephony.CellLocation cell = null;
      try {
        // The cell lookup is wrapped because it can throw. On failure both cell fields end up
        // null.
        cell = this.locationPermitted && this.telephonyManager != null ? this.telephonyManager.getCellLocation() : null;
      }
      catch (Exception exception) {
        ErrorLogger.logError(getClass(), exception);
      }
      // At most one of the two cell fields is set, depending on the radio type. Cases for the
      // other radio then report -1.
      this.gsmCellLocation = cell instanceof GsmCellLocation ? (GsmCellLocation) cell : null;
      this.cdmaCellLocation = cell instanceof CdmaCellLocation ? (CdmaCellLocation) cell : null;
      // Set only once, so later calls keep the first collection time.
      if (this.timestamp == 0L)
        this.timestamp = System.currentTimeMillis();
      // Re-read on every call, so pairingId follows the current settings even though the timestamp
      // does not.
      this.pairingId = RiskSettings.getInstance().params.pairingId;
    }

    private static boolean granted(Context context, String permission)
    {
      // checkCallingOrSelfPermission passes when either the calling process or this app holds the
      // permission.
      return context.checkCallingOrSelfPermission(permission) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each call refreshes services and then sets only the field for its type. An exception in any
     * step is logged, and the field keeps its earlier value.
     */
    @Override
    @SuppressLint({"MissingPermission,HardwareIds"})
    final void collect(int type, Context context)
    {
      try
      {
        readServices(context);
        switch (type) {
        case 4:
          this.baseStationId = (this.cdmaCellLocation == null ? -1 : this.cdmaCellLocation.getBaseStationId());
          return;
        case 5:
          this.bssid = (this.wifiInfo == null ? null : this.wifiInfo.getBSSID());
          return;
        case 6:
          this.cellId = (this.gsmCellLocation == null ? -1 : this.gsmCellLocation.getCid());
          return;
        case 11:
          this.connType = (this.networkInfo == null ? null : this.networkInfo.getTypeName());
          return;
        case 13:
          if ((this.phoneStatePermitted) && (this.telephonyManager != null)) {
            // Overwritten only when permitted. Without the permission the field keeps whatever it
            // held before.
            this.deviceId = this.telephonyManager.getDeviceId();
          }
          return;
        case 16:
          this.uptime = SystemClock.uptimeMillis();
          return;
        case 21:
        {
          List<String> addresses = getIpAddresses(false);
          // Takes the first non-loopback IPv4 address in interface enumeration order.
          this.ipAddress = (addresses == null ? null : addresses.get(0));
          return;
        }
        case 23:
        {
          // Each component string from the remote config is unflattened and queried with 65536
          // (PackageManager.MATCH_DEFAULT_ONLY). Only components that resolve to at least one
          // activity are kept. One exception ends the loop but keeps the matches found so far. No
          // matches, or no remote config, store null.
          List<String> installed = new ArrayList<>();
          if (RiskSettings.getInstance().remoteConfig != null) {
            List<String> components = RiskSettings.getInstance().remoteConfig.getKnownApps();
            try {
              for (String component : components) {
                List<ResolveInfo> activities = context.getPackageManager()
                    .queryIntentActivities(new Intent().setComponent(ComponentName.unflattenFromString(component)), 65536);
                if ((activities != null) && (activities.size() > 0)) {
                  installed.add(component);
                }
              }
            }
            catch (Exception exception) {
              ErrorLogger.logError(getClass(), exception);
            }
          }
          this.knownApps = (installed.size() == 0 ? null : installed);
          return;
        }
        case 25:
          // The id comes from the external-storage file, subject to the storage permissions.
          this.linkerId = loadPersistentId();
          return;
        case 27:
          this.localeCountry = Locale.getDefault().getCountry();
          return;
        case 28:
          this.localeLang = Locale.getDefault().getLanguage();
          return;
        case 29:
          if (this.locationPermitted) {
            this.location = getLastLocation(this.locationManager);
          }
          else {
            this.location = null;
          }
          return;
        case 30:
          this.locationAreaCode = (this.gsmCellLocation == null ? -1 : this.gsmCellLocation.getLac());
          return;
        case 42:
          // A fresh id is generated on every collect with this code, replacing the previous one.
          this.riskCompSessionId = RiskUtils.generateId(true);
          return;
        case 43:
          // Reports false when there is no telephony manager.
          this.roaming = this.telephonyManager != null && this.telephonyManager.isNetworkRoaming();
          return;
        case 45:
          this.simOperatorName = (this.telephonyManager == null ? null : getSimOperatorName(this.telephonyManager));
          return;
        case 46:
          if ((this.phoneStatePermitted) && (this.telephonyManager != null)) {
            this.simSerialNumber = this.telephonyManager.getSimSerialNumber();
          }
          return;
        case 48:
          this.ssid = (this.wifiInfo == null ? null : this.wifiInfo.getSSID());
          return;
        case 49:
          if ((this.phoneStatePermitted) && (this.telephonyManager != null)) {
            this.subscriberId = this.telephonyManager.getSubscriberId();
          }
          return;
        case 53:
          // English long display name, using the daylight-time variant when the default zone is in
          // daylight time now.
          this.tzName = TimeZone.getDefault().getDisplayName(TimeZone.getDefault().inDaylightTime(new Date()), TimeZone.LONG, Locale.ENGLISH);
          return;
        case 56:
          this.networkOperator = (this.telephonyManager == null ? null : this.telephonyManager.getNetworkOperator());
          return;
        case 57:
          this.cdmaNetworkId = (this.cdmaCellLocation == null ? -1 : this.cdmaCellLocation.getNetworkId());
          return;
        case 58:
          this.cdmaSystemId = (this.cdmaCellLocation == null ? -1 : this.cdmaCellLocation.getSystemId());
          return;
        case 68:
          if ((this.phoneStatePermitted) && (this.telephonyManager != null)) {
            // API 26 and later reads the serial through Build.getSerial(); older releases use the
            // Build.SERIAL constant.
            if (Build.VERSION.SDK_INT >= 26) {
              this.serialNumber = Build.getSerial();
              return;
            }
            this.serialNumber = Build.SERIAL;
          }
          return;
        case 71:
          this.vpnSetting = getVpnInterface();
          return;
        case 72:
        {
          // Set only when both system properties exist, in the form "host=<host>,port=<port>".
          // Otherwise it becomes null.
          String proxy = null;
          String proxyHost = System.getProperty("http.proxyHost");
          if (proxyHost != null) {
            String proxyPort = System.getProperty("http.proxyPort");
            if (proxyPort != null) {
              proxy = "host=" + proxyHost + ",port=" + proxyPort;
            }
          }
          this.proxySetting = proxy;
          return;
        }
        case 75:
          // Unlike case 21, this keeps every non-loopback address, IPv6 included.
          this.ipAddresses = getIpAddresses(true);
          return;
        case 79:
          this.daylightSaving = TimeZone.getDefault().inDaylightTime(new Date());
          return;
        case 80:
          // Offset from UTC in milliseconds at this instant, daylight saving included. For a zone
          // at UTC+1 that is in daylight time, this is 7200000.
          this.tzOffset = TimeZone.getDefault().getOffset(new Date().getTime());
          return;
        case 81:
          // Hashes the clock id concatenated with the fixed timestamp. The result changes only if
          // the clock id changes.
          this.dcId = sha256Hex(DeviceClock.getInstance().id + this.timestamp);
          return;
        case 82:
          // Runs only when the configured source version matches this particular SourceApp entry.
          // Stored 0 (first run) becomes 1, 41 becomes 42, and Integer.MAX_VALUE wraps to 1.
          if (RiskSettings.getInstance().params.sourceVersion == SourceApp.PAYPAL.version) {
            // persistent run counter, wraps back to 1
            SharedPreferences preferences = context.getSharedPreferences("RiskManagerCT", Context.MODE_PRIVATE);
            int count = preferences.getInt("RiskManagerCT", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("RiskManagerCT", count > 0 && count < Integer.MAX_VALUE ? count + 1 : 1);
            editor.apply();
            // apply() updates the in-memory preferences at once, so this read returns the value
            // just stored.
            this.counter = String.valueOf(context.getSharedPreferences("RiskManagerCT", Context.MODE_PRIVATE).getInt("RiskManagerCT", 0));
          }
          return;
        case 84:
          if (this.locationPermitted) {
            // The scan-based BSSID list is taken only when location permission is held.
            this.bssidArray = getBssids(this.wifiManager);
          }
          else {
            this.bssidArray = null;
          }
          return;
        case 85:
          // The HMAC key comes from the remote config's "m" entry, or from the built-in encoded
          // default when it is absent.
          this.mgId = hmacHex(DeviceClock.getInstance().id, this.pairingId, this.timestamp, RiskSettings.getInstance().remoteConfig.json.optString("m", "QW5kcm9pZE1hZ25lcw=="));
          return;
        // Digits run in this order: location, phone state, wifi state, network state, read
        // storage, write storage. For example, "110100" means only location, phone state and
        // network state are granted.
        case 87:
          // one digit per permission flag
          this.permissionFlags = new StringBuilder()
              .append(this.locationPermitted ? 1 : 0)
              .append(this.phoneStatePermitted ? 1 : 0)
              .append(this.wifiStatePermitted ? 1 : 0)
              .append(this.networkStatePermitted ? 1 : 0)
              .append(this.readStoragePermitted ? 1 : 0)
              .append(this.writeStoragePermitted ? 1 : 0)
              .toString();
          return;
        default:
          return;
        }
      }
      catch (Exception exception)
      {
        ErrorLogger.logError(getClass(), exception);
      }
    }

    // reads the id stored in fb.bin, creating it when missing and writing is allowed
    private String loadPersistentId()
      throws IOException
    {
      // The file lives in a fixed directory under external storage, so the id outlives app data
      // clears.
      BlobStorage storage = new BlobStorage();
      storage.directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.example.lid/");
      Object result = null;
      try
      {
        // The file is read only when either storage permission is held; with neither, the result
        // stays null.
        if ((this.writeStoragePermitted) || (this.readStoragePermitted))
        {
          result = storage.readFile("fb.bin");
        }
      }
      catch (FileNotFoundException notFound)
      {
        // A missing file leads to a new id only when writing is permitted.
        if (this.writeStoragePermitted)
        {
          String id = RiskUtils.generateId(true);
          byte[] bytes = id.getBytes("UTF-8");
          // The file is written only when storage reports itself available and writable.
          if ((storage.available) && (storage.writable))
          {
            FileOutputStream stream = null;
            try
            {
              // mkdirs() returns false when the directory already exists, so isDirectory() covers
              // that case.
              if ((storage.directory.mkdirs()) || (storage.directory.isDirectory()))
              {
                stream = new FileOutputStream(new File(storage.directory, "fb.bin"));
                stream.write(bytes);
              }
            }
            finally
            {
              // Closes the stream even if the write throws; stream can still be null here.
              RiskUtils.closeQuietly(storage.getClass(), stream);
            }
          }
          // The new id is returned even when it was not written, so the next call may generate a
          // different one.
          result = id;
        }
      }
      catch (IOException exception)
      {
        // Any other I/O error is logged and leaves the result null.
        ErrorLogger.logError(getClass(), exception);
      }
      return (String) result;
    }

    /**
     * A throwing lookup is logged and turns into null.
     */
    private String getSimOperatorName(TelephonyManager manager)
    {
      try
      {
        return manager.getSimOperatorName();
      }
      catch (Exception exception)
      {
        ErrorLogger.logError(getClass(), exception);
        return null;
      }
    }

    @SuppressLint({"MissingPermission"})
    private static ArrayList<String> getBssids(WifiManager manager)
    {
      // Returns the connected BSSID first, then the strongest other access point by signal level.
      // Example: connected A, scan results A -50, B -70, C -60 gives [A, C]. With no other access
      // point only [A] is returned. No manager, no scan results or no connected BSSID gives null.
      ArrayList<String> bssids = new ArrayList<>();
      if (manager == null)
        return null;
      List<ScanResult> scanResults = manager.getScanResults();
      int strongestIndex = -1;
      if ((scanResults == null) || (scanResults.size() == 0))
        return null;
      String connected = manager.getConnectionInfo().getBSSID();
      // A null BSSID or the all-zero value counts as not connected.
      if ((connected == null) || (connected.equals("00:00:00:00:00:00")))
        return null;
      // Starting from Integer.MIN_VALUE means the first non-connected result is always taken as
      // the current strongest.
      int strongestLevel = Integer.MIN_VALUE;
      // strongest access point other than the connected one
      for (int index = 0; index < scanResults.size(); index++) {
        if (!connected.equals(scanResults.get(index).BSSID)) {
          int level = scanResults.get(index).level;
          if (strongestLevel < level) {
            strongestLevel = level;
            strongestIndex = index;
          }
        }
      }
      bssids.add(connected);
      if (strongestIndex != -1)
        bssids.add(scanResults.get(strongestIndex).BSSID);
      return bssids;
    }

    @SuppressLint({"MissingPermission"})
    private Location getLastLocation(LocationManager manager)
    {
      try
      {
        if (manager == null)
          return null;
        // Only enabled providers are listed. They are tried from last to first, and the first
        // non-null last-known fix wins.
        List<String> providers = manager.getProviders(true);
        int index = providers.size() - 1;
        while (index >= 0)
        {
          Location lastKnown = manager.getLastKnownLocation(providers.get(index));
          if (lastKnown != null)
            return lastKnown;
          index--;
        }
      }
      catch (Exception exception)
      {
        ErrorLogger.logError(getClass(), exception);
      }
      return null;
    }

    // name of the first active ppp/tun/tap interface
    private String getVpnInterface()
    {
      // Returns the name of the first interface that is up, has at least one address, and starts
      // with ppp, tun or tap. No match or an exception gives null.
      try
      {
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
        {
          if ((networkInterface.isUp()) && (networkInterface.getInterfaceAddresses().size() != 0))
          {
            String name = networkInterface.getName();
            if ((name.startsWith("ppp")) || (name.startsWith("tun")) || (name.startsWith("tap")))
              return name;
          }
        }
      }
      catch (Exception exception)
      {
        ErrorLogger.logError(getClass(), exception);
      }
      return null;
    }

    @Override
    final JSONObject toJson()
    {
      JSONObject object = new JSONObject();
      try
      {
        // -1 sentinels become null here, so those keys are left out.
        object.put("base_station_id", this.baseStationId == -1 ? null : Integer.valueOf(this.baseStationId));
        object.put("bssid", this.bssid);
        object.put("bssid_array", this.bssidArray == null ? null : new JSONArray(this.bssidArray));
        object.put("cell_id", this.cellId == -1 ? null : Integer.valueOf(this.cellId));
        object.put("conn_type", this.connType);
        object.put("conf_version", this.confVersion);
        object.put("device_id", this.deviceId);
        object.put("dc_id", this.dcId);
        object.put("device_uptime", this.uptime == -1L ? null : Long.valueOf(this.uptime));
        // ip_addrs holds the single address from case 21; ip_addresses holds the full list from
        // case 75.
        object.put("ip_addrs", this.ipAddress);
        object.put("ip_addresses", this.ipAddresses == null ? null : new JSONArray(this.ipAddresses));
        object.put("known_apps", this.knownApps == null ? null : new JSONArray(this.knownApps));
        object.put("locale_country", this.localeCountry);
        object.put("locale_lang", this.localeLang);
        object.put("location", locationToJson(this.location));
        object.put("location_area_code", this.locationAreaCode == -1 ? null : Integer.valueOf(this.locationAreaCode));
        object.put("phone_type", this.phoneType);
        object.put("risk_comp_session_id", this.riskCompSessionId);
        object.put("roaming", this.roaming);
        object.put("sim_operator_name", this.simOperatorName);
        object.put("sim_serial_number", this.simSerialNumber);
        object.put("ssid", this.ssid);
        object.put("cdma_network_id", this.cdmaNetworkId == -1 ? null : Integer.valueOf(this.cdmaNetworkId));
        object.put("cdma_system_id", this.cdmaSystemId == -1 ? null : Integer.valueOf(this.cdmaSystemId));
        object.put("subscriber_id", this.subscriberId);
        object.put("timestamp", this.timestamp);
        object.put("tz_name", this.tzName);
        object.put("ds", this.daylightSaving);
        object.put("tz", this.tzOffset);
        object.put("network_operator", this.networkOperator);
        object.put("pairing_id", this.pairingId);
        object.put("serial_number", this.serialNumber);
        object.put("VPN_setting", this.vpnSetting);
        object.put("proxy_setting", this.proxySetting);
        object.put("c", this.counter);
        object.put("mg_id", this.mgId);
        object.put("linker_id", this.linkerId);
        object.put("pl", this.permissionFlags);
        // Extra params go in last and can override any standard key above.
        putExtraParams(object);
        return object;
      }
      catch (Exception exception)
      {
        // On failure the object filled so far is still returned, so later keys and the extra
        // params may be missing.
        ErrorLogger.logError(getClass(), exception);
      }
      return object;
    }

  }
