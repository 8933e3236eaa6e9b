/*
 * Lazily creates one shared SdkConfig that holds a context, a logger and a DataStore. A single
 * static LocationStore is exposed through getStore.
 */
package com.solretix.shared.location;

import android.annotation.SuppressLint;
import android.content.Context;

import com.solretix.shared.location.model.DataStore;
import com.solretix.shared.location.model.LocationStore;
import com.solretix.shared.util.CardinalLogger;

public class SdkConfig {
  public static final String TAG = "SdkConfig";

  @SuppressLint("StaticFieldLeak")
  private static SdkConfig instance;

  public Context context;
  public CardinalLogger logger = CardinalLogger.getInstance();
  /**
   * Because this field is static, every caller of getStore and every instance share this one
   * store.
   */
  public static LocationStore store = new LocationStore();

  private DataStore dataStore = new DataStore();

  public static SdkConfig getInstance() {
    if (instance == null) {
      instance = new SdkConfig();
    }
    return instance;
  }

  public static LocationStore getStore() {
    return store;
  }
}
