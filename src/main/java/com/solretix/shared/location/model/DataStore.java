package com.solretix.shared.location.model;

/** A store of the device data collected for a session. */
public final class DataStore {
}
