/*
 * Routes each challenge response to the screen: a final status closes the open screen, and any
 * other status opens a fresh screen for the new step. It shares state with ChallengeActivity
 * through that class's static fields, which it fills before any start.
 */
package com.solretix.shared.userinterfaces;

import android.app.Activity;
import android.content.Intent;

import com.solretix.shared.challenge.ChallengeResponse;

/** Opens the challenge screen for a challenge step, and closes it with the final status. */
public final class ChallengeUiLauncher {
    private ChallengeUiLauncher() {}

    public static void launch(ChallengeResponse response, Activity activity, ViewStyle style) {
        ChallengeActivity.response = response;
        ChallengeActivity.style = style;
        // Matched without case, so "y" is final too; a null or empty status, which CReqTask gives
        // when transStatus is missing, opens a new step.
        if ("Y".equalsIgnoreCase(response.transactionStatus) || "N".equalsIgnoreCase(response.transactionStatus)) {
            ChallengeActivity open = ChallengeActivity.open;
            // With no screen open, a final status has nothing to close.
            if (open != null)
                open.runOnUiThread(() -> open.finishWith(response.transactionStatus));
        } else {
            // A new step takes the place of the screen whose entry it answers.
            ChallengeActivity answered = ChallengeActivity.open;
            // answered was read before this start because the new screen's onCreate overwrites
            // open.
            activity.startActivity(new Intent(activity, ChallengeActivity.class));
            if (answered != null)
                answered.runOnUiThread(answered::finish);
        }
    }
}
