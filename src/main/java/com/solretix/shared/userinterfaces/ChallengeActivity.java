/*
 * Shows one challenge step and turns the user's action into the next request. ChallengeUiLauncher
 * fills the static response and style before starting the screen, and onCreate reads them. open
 * points at the newest screen, so the launcher can finish it. Submit sends the entered text and
 * the toolbar button sends a cancel, both answering the stored response.
 */
package com.solretix.shared.userinterfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solretix.cardinalmobilesdk.R;
import com.solretix.challenge.ChallengeResultHandler;
import com.solretix.shared.challenge.ChallengeParams;
import com.solretix.shared.challenge.ChallengeRequest;
import com.solretix.shared.challenge.ChallengeResponse;
import com.solretix.shared.util.UiStyler;

/**
 * A challenge step: the user's entry, or a cancel, goes back to the issuer as a new challenge
 * request. The final status closes the screen with it as "transaction_status".
 */
public final class ChallengeActivity extends Activity {
    /**
     * The step this screen answers; send pairs it with the user's params, so it has to be set
     * before the screen starts.
     */
    static ChallengeResponse response;
    static ViewStyle style;
    /**
     * The newest created screen, or null once that screen is destroyed; ChallengeUiLauncher reads
     * it to close or replace the screen.
     */
    static ChallengeActivity open;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_activity);
        open = this;
        TextView label = findViewById(R.id.challengeInfoLabel);
        TextView text = findViewById(R.id.challengeInfoText);
        EditText entry = findViewById(R.id.challengeDataEntry);
        // With no style, the label and text keep the look the layout gives them.
        if (style != null) {
            UiStyler.applyLabelStyle(label, style, this);
            UiStyler.applyTextStyle(text, style, this);
        }
        UiStyler.applyEditTextStyle(entry, style, this);
        Button submit = findViewById(R.id.challengeSubmitButton);
        submit.setOnClickListener(view -> {
            ChallengeParams params = new ChallengeParams();
            params.challengeDataEntry = entry.getText().toString();
            send(params);
        });
        findViewById(R.id.toolbarButton).setOnClickListener(view -> {
            ChallengeParams params = new ChallengeParams();
            // A cancel carries only challengeCancel; challengeDataEntry stays unset.
            params.challengeCancel = "01";
            send(params);
        });
    }

    private void send(ChallengeParams params) {
        ChallengeResultHandler.getInstance().send(this, new ChallengeRequest(response, params));
    }

    /**
     * The launcher calls this on the screen's UI thread when a final status arrives.
     */
    void finishWith(String transactionStatus) {
        setResult(RESULT_OK, new Intent().putExtra("transaction_status", transactionStatus));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the screen still registered clears open, so an older screen destroyed after a newer
        // one starts leaves the newer reference in place.
        if (open == this)
            open = null;
    }
}
