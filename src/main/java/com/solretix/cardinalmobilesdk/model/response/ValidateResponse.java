/*
 * Represents a validation outcome, built either directly from a status and an error or by parsing
 * a response JWT. The JWT form decodes the token's payload segment and reads a session id and a
 * nested Payload object. From that object it takes the validated flag, the payment data, the
 * action code and the error fields.
 */
package com.solretix.cardinalmobilesdk.model.response;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import com.solretix.cardinalmobilesdk.util.JwtDecoder;
import com.solretix.shared.util.CardinalLogger;

/**
 * SDK Validate Response to Deliver the transaction result
 */
public final class ValidateResponse implements Serializable {
    public boolean validated;
    public ResultStatus actionCode;
    public String errorDescription;
    public String consumerSessionId;
    public int errorNumber;
    public PaymentData payment;

    /**
     * Used for outcomes produced without a JWT: validated is always false here, payment and
     * consumerSessionId stay null, and the error is logged at debug level.
     */
    public ValidateResponse(ResultStatus status, int errorNumber, String description) {
        validated = false;
        actionCode = status;
        this.errorNumber = errorNumber;
        errorDescription = description;
        CardinalLogger.getInstance().logDebug("ValidateResponse",errorNumber + " - " + errorDescription);

    }

    public ValidateResponse(String responseJwt) throws UnsupportedEncodingException, JSONException {
        String jwtString = JwtDecoder.decodePayload(responseJwt);
        JSONObject wrapperObj = new JSONObject(jwtString);
        consumerSessionId = wrapperObj.optString("ConsumerSessionId", "");
        String jwtPayload = wrapperObj.optString("Payload", "");
        // With no Payload only consumerSessionId is set, so validated stays false, errorNumber
        // stays 0, and actionCode, errorDescription and payment stay null.
        if (!jwtPayload.equals("")) {
            JSONObject payloadObj = new JSONObject(jwtPayload);
            String paymentJson = payloadObj.optString("Payment", "");
            validated = payloadObj.optBoolean("Validated", false);
            if (!paymentJson.equals("")) {
                this.payment = new PaymentData(paymentJson);
            }
            actionCode = ResultStatus.fromString(payloadObj.optString("ActionCode", ""));
            errorNumber = payloadObj.optInt("errorNumber", 0);
            errorDescription = payloadObj.optString("errorDescription", "");
        }
    }


}
