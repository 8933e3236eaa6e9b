/*
 * Plain public fields with no logic. Unset strings stay null and oobContinue stays false.
 */
package com.solretix.cardinalmobilesdk.model;

/** What the user did on a challenge step, for a step-up request. */
public final class ChallengeData {
    public String challengeCancel;
    public String challengeDataEntry;
    public String challengeHtmlDataEntry;
    public boolean oobContinue;
    public String resendChallenge;
}
