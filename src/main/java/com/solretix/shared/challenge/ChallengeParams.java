/*
 * Plain holder of one challenge step's inputs. The string fields start empty instead of null, and
 * oobContinue starts false.
 */
package com.solretix.shared.challenge;

/** What the user did on a challenge step; an empty string means "not done". */
public final class ChallengeParams {
    public String challengeCancel = "";
    public String challengeDataEntry = "";
    public String challengeHtmlDataEntry = "";
    public boolean oobContinue;
    public String resendChallenge = "";
}
