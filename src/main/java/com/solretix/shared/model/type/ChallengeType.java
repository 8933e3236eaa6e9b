/*
 * Enumerates the five kinds of challenge a user may face.
 */
package com.solretix.shared.model.type;

public enum ChallengeType {
    OTP,
    SINGLE_SELECT,
    MULTI_SELECT,
    OOB,
    HTML
}
