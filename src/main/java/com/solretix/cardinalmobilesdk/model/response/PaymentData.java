/*
 * Parses a payment JSON string into its type, its processor transaction id and, when present, its
 * nested card authentication data.
 */
package com.solretix.cardinalmobilesdk.model.response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK Payment Data to deliver the payment data
 */

public final class PaymentData implements Serializable {
    public String processorTransactionId;
    public String type;
    public CardAuthData extendedData;

    public PaymentData(String payload) throws JSONException {
        JSONObject paymentObj = new JSONObject(payload);
        this.type = paymentObj.optString("Type", "");
        this.processorTransactionId = paymentObj.optString("ProcessorTransactionId","");
        // optString returns a nested ExtendedData object as its JSON text, which CardAuthData then
        // parses again; when the key is absent or empty, extendedData stays null.
        String extendedData = paymentObj.optString("ExtendedData", "");
        if (extendedData != null && !extendedData.equalsIgnoreCase("")) {
            this.extendedData = new CardAuthData(extendedData);
        }
    }

}
