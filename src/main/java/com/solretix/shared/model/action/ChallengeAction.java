/*
 * Enumerates the five actions a challenge step can take.
 */
package com.solretix.shared.model.action;

public enum ChallengeAction {
    VERIFY,
    CONTINUE,
    NEXT,
    CANCEL,
    RESEND
}
