/*
 * Runs one challenge round trip. send stores the activity, opens a progress screen and starts a
 * CReqTask that reports back through onResponse or onEvent. Both callbacks keep the progress
 * screen up for at least two seconds after it started, then dismiss it on the activity's UI
 * thread. A final status of Y or N, or any event, cancels the shared static transactionTimer, so
 * that timer must be assigned before either callback runs. onResponse launches the challenge UI
 * only while the task is not cancelled, and a cancel-timeout event cancels that task.
 */
package com.solretix.challenge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.CountDownTimer;

import com.solretix.threeds.challenge.events.ChallengeError;
import com.solretix.threeds.transaction.TransactionContext;
import com.solretix.threeds.challenge.network.CReqTask;
import com.solretix.protocol.ErrorDetail;
import com.solretix.cardinalmobilesdk.model.response.ValidateResponse;
import com.solretix.shared.challenge.ChallengeListener;
import com.solretix.shared.challenge.ChallengeRequest;
import com.solretix.shared.challenge.ChallengeResponse;
import com.solretix.shared.config.UiHolder;
import com.solretix.shared.userinterfaces.ChallengeUiLauncher;
import com.solretix.shared.userinterfaces.ProgressDialog;
import com.solretix.shared.userinterfaces.ProgressDialogTask;
import com.solretix.shared.util.CardinalLogger;
import com.solretix.shared.util.SdkConstants;

import java.util.Objects;

public final class ChallengeResultHandler implements ChallengeListener {

    public static TransactionContext transactionContext;

    /**
     * Shared by every send; both callbacks call cancel on it, so it must be non-null by the time
     * they run.
     */
    public static CountDownTimer transactionTimer;

    private static String tag = "ThreeDSTransaction";

    private static CardinalLogger logger = CardinalLogger.getInstance();

    @SuppressLint("StaticFieldLeak")
    private static ChallengeResultHandler instance;

    private ProgressDialog progressScreen;

    private Activity activity;

    private CReqTask cReqTask;

    @Override
    public final void onError(ValidateResponse validateResponse
            , String jwt){
    }

    @Override
    public final void onResponse(ChallengeResponse challengeResponse) {
        logger.logInfo(tag, "onCReqSuccess called");
        // Only a final Y or N status, in either letter case, stops the timer; any other status
        // leaves it running while the challenge UI takes over.
        if (challengeResponse.transactionStatus.equalsIgnoreCase("Y") || challengeResponse.transactionStatus.equalsIgnoreCase("N")) {
            transactionTimer.cancel();
            logger.logInfo(tag, "Transaction Timer ended");
        }
        // Example: if the screen was shown 800 ms ago, the thread sleeps 1200 ms, so the screen
        // stays up for two seconds in total.
        long timeElapsed = System.currentTimeMillis() - progressScreen.startTime;
        if (timeElapsed < 2000L) {
            try {
                Thread.sleep(2000L - timeElapsed);
            } catch (InterruptedException e) {
                ErrorDetail errorDetail = new ErrorDetail(11315, "Error while dismissing progress screen \n" + e.getLocalizedMessage());
                logger.logEvent(tag, errorDetail);
            }
        }

        // Dismissal is posted to the UI thread of the activity that owns the dialog.
        progressScreen.activity.runOnUiThread(new ProgressDialogTask(progressScreen));
        // A cancel-timeout event cancels cReqTask, and this check then stops the challenge screen
        // from launching.
        if (!cReqTask.isCancelled()) {
            ChallengeUiLauncher.launch(challengeResponse, activity, UiHolder.getUserInterface());
        }
    }

    @Override
    public final void onEvent(String eventName, ChallengeError challengeError) {
        logger.logInfo(tag, "onCReqError called");
        ProgressDialog progressDialog = this.progressScreen;
        // Unlike onResponse, this skips the wait when the dialog is already dismissed.
        long timeElapsed = System.currentTimeMillis() - progressDialog.startTime;
        // Keep the progress screen up for at least two seconds before dismissing it
        if (timeElapsed < 2000L && !progressDialog.dismissed) {
            try {
                Thread.sleep(2000L - timeElapsed);
            } catch (InterruptedException e) {
                progressDialog.logger.logEvent(progressDialog.tag,
                        new ErrorDetail(11315, "Error while dismissing progress screen \n" + e.getLocalizedMessage()));
            }
        }
        progressDialog.activity.runOnUiThread(new ProgressDialogTask(progressDialog));
        // Every event ends the transaction timer, whatever its type.
        transactionTimer.cancel();
        logger.logInfo(tag, "Transaction Timer ended");
        // Objects.equals needs API level 19, so below KitKat no event-specific handling happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Objects.equals(eventName, SdkConstants.protocolErrorType) ||
                    Objects.equals(eventName, SdkConstants.runtimeErrorType) ||
                    Objects.equals(eventName, SdkConstants.timeoutErrorType)) {
                //NoOp
            } else if (Objects.equals(eventName, SdkConstants.cancelTimeoutType)) {
                // Cancels with interruption allowed; a later onResponse sees isCancelled and does
                // not launch the challenge UI.
                if (cReqTask != null) {
                    cReqTask.cancel(true);
                }
            } else {
                //NoOp
            }
        }
    }


    private ChallengeResultHandler() {}

    /**
     * Shows the progress screen over the activity and sends the challenge request; the response or
     * error comes back to this handler.
     */
    public final void send(Activity activity, ChallengeRequest request) {
        // send must run before either callback, because both read the progressScreen and cReqTask
        // set here; a later send replaces them.
        this.activity = activity;
        this.progressScreen = new ProgressDialog(activity);
        this.cReqTask = new CReqTask(request, this);
        cReqTask.execute();
    }

    public static ChallengeResultHandler getInstance() {
        logger.logInfo(tag, "getInstance called");
        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new ChallengeResultHandler();
            logger.logInfo(tag, "Instance created");
        }
        return instance;
    }

}
