package com.solretix.shared.location.model;

/** A store of the device data that a session's configuration holds. */
public class ConfigStore {
}
