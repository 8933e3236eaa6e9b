/*
 * Single-method callback that hands over a parsed validate response together with the JWT string
 * it came from.
 */
package com.solretix.cardinalmobilesdk.callback;

import com.solretix.cardinalmobilesdk.model.response.ValidateResponse;

/**
 * CallBack to set the SDK Validate Response
 */
public interface ValidateCallback {
    void onValidated(ValidateResponse validateResponse, String jwt);
}
