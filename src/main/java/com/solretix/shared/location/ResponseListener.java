/*
 * Reports either a challenge result or an integer error code.
 */
package com.solretix.shared.location;

import com.solretix.shared.challenge.ChallengeResponse;

public interface ResponseListener {

  void onResult(ChallengeResponse result);

  void onError(int errorCode);
}
