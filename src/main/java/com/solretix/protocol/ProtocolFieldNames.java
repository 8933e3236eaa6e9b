/*
 * Holds key names for the SDK and ACS message counters and the ACS transaction ID.
 */
package com.solretix.protocol;

public final class ProtocolFieldNames {

    public static String sdkCounterKey = "sdkCounterStoA";

    public static String acsCounterKey = "acsCounterAtoS";

    public static String acsTransIdKey = "acsTransID";
}
