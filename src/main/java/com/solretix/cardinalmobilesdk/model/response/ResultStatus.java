/*
 * Enumerates transaction outcomes and maps status text onto them.
 */
package com.solretix.cardinalmobilesdk.model.response;

public enum ResultStatus {
    ERROR("ERROR"),
    SUCCESS("SUCCESS"),
    NOACTION("NOACTION"),
    FAILURE("FAILURE"),
    CANCEL("CANCEL");

    private final String value;

    ResultStatus(String v) {
        value = v;
    }

    /**
     * Matching ignores case and accepts both NOACTION and NO_ACTION, so "no_action" gives
     * NOACTION; an empty or unrecognised string gives ERROR, while null throws
     * NullPointerException.
     */
    public static ResultStatus fromString(String v) {
        if (v.equals("")) {
            return ERROR;
        } else {
            switch (v.toUpperCase()) {
                case "ERROR":
                    return ERROR;
                case "SUCCESS":
                    return SUCCESS;
                case "NOACTION":
                case "NO_ACTION":
                    return NOACTION;
                case "FAILURE":
                    return FAILURE;
                case "CANCEL":
                    return CANCEL;
                default:
                    return ERROR;
            }
        }
    }
}
