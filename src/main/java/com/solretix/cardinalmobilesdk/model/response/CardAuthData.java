/*
 * Parses a JSON string of card authentication results into string fields, one per JSON key.
 */
package com.solretix.cardinalmobilesdk.model.response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK Card Auth Data to deliver authentication data
 */

public final class CardAuthData implements Serializable {
    public String enrolled;
    public String signatureVerification;
    public String paResStatus;
    public String eciFlag;
    public String xid;
    public String cavv;

    /**
     * Throws JSONException if payload is not a JSON object; a missing key yields an empty string
     * rather than null, so callers can compare fields without a null check.
     */
    public CardAuthData(String payload) throws JSONException {
        JSONObject cardAuthObj = new JSONObject(payload);
        this.cavv = cardAuthObj.optString("CAVV", "");
        this.eciFlag = cardAuthObj.optString("ECIFlag", "");
        this.xid = cardAuthObj.optString("XID", "");
        this.paResStatus = cardAuthObj.optString("PAResStatus", "");
        this.signatureVerification = cardAuthObj.optString("SignatureVerification", "");
        this.enrolled = cardAuthObj.optString("Enrolled", "");
    }

}
