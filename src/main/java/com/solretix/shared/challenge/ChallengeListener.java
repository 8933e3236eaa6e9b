package com.solretix.shared.challenge;

import com.solretix.threeds.challenge.events.ChallengeError;
import com.solretix.cardinalmobilesdk.model.response.ValidateResponse;

/**
 * The challenge listener. An implementation of this interface receives the events, the response
 * and the errors of the challenge
 */
public interface ChallengeListener {
    /**
     * Triggered upon event received during the challenge
     * @param action the action identifier
     * @param error the action error
     */
    void onEvent(String action, ChallengeError error);
    /**
     * Receives the response object of the challenge
     * @param validateResponse the response object
     */
    void onResponse(ChallengeResponse validateResponse);
    /**
     * Triggered when an error occurs during challenge
     * @param response the response object
     * @param reason the error message
     */
    void onError(ValidateResponse response, String reason);
}
