/*
 * Shared static values for the SDK: device defaults, the platform name, error type labels, result
 * codes kept as strings, and version identifiers.
 */
package com.solretix.shared.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class SdkConstants {

    /**
     * One list shared across the process; final fixes only the reference, so its contents stay
     * mutable.
     */
    public static final List<JSONObject> logEntries = new ArrayList<JSONObject>();

    public static String defaultManufacturer = "Default";

    public static String defaultModel = "Default";

    public static String platform = "Android";

    public static String  invalidCatchMessage = "Caught in \n Invalid ";

    public static String runtimeErrorType = "RunTimeError";

    public static String protocolErrorType = "ProtocolError";

    public static String timeoutErrorType = "TimeOutError";

    public static String cancelTimeoutType = "CancelTimeout";

    /**
     * Status codes are strings, so compare them with equals rather than as numbers.
     */
    public static String successCode = "100";

    public static String declinedCode = "402";

    public static String createdCode = "201";

    public static String loaVersion = "3DS_LOA_SDK_CACC_020100_00063";

    public static String sdkBuildVersion = "2.1.3-2";

    public static String sdkVersion = "2.1.3";

    public static String protocolVersion = "2.1.0";

}
