/*
 * Posts one challenge request as JSON on a worker thread and turns the JSON reply into a
 * ChallengeResponse. execute starts the thread, and send builds the body, posts it and parses the
 * reply. Every outcome reaches the listener through either onResponse or onEvent. cancel only sets
 * a flag that both exits check, so a cancelled task stays silent even if its request still
 * finishes. The listener is called on the worker thread, not on the caller's thread.
 */
package com.solretix.threeds.challenge.network;

import com.solretix.shared.challenge.ChallengeListener;
import com.solretix.shared.challenge.ChallengeRequest;
import com.solretix.shared.challenge.ChallengeResponse;
import com.solretix.shared.util.SdkConstants;
import com.solretix.threeds.challenge.events.ChallengeError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a challenge request (CReq) to the issuer's server off the UI thread and hands the
 * response (CRes), or an error event, to the listener, unless the task was cancelled.
 */
public final class CReqTask {
    /** The issuer's challenge endpoint, a setting. */
    public static String serverUrl = "http://localhost:8090/challenge";

    private final ChallengeRequest request;
    private final ChallengeListener listener;
    /**
     * Volatile because cancel runs on a different thread from the one that reads the flag in send
     * and report.
     */
    private volatile boolean cancelled;
    private Thread thread;

    public CReqTask(ChallengeRequest request, ChallengeListener listener) {
        this.request = request;
        this.listener = listener;
    }

    /**
     * Each call starts a new thread, and the listener hears from the task on that thread.
     */
    public void execute() {
        thread = new Thread(this::send, "CReqTask");
        thread.start();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Interrupting is optional; the flag alone keeps the listener from being called afterwards.
     */
    public void cancel(boolean interrupt) {
        cancelled = true;
        if (interrupt && thread != null)
            thread.interrupt();
    }

    private void send() {
        try {
            // A null request field is left out of the body, because JSONObject.put with a null
            // value removes the key.
            JSONObject body = new JSONObject()
                    .put("threeDSServerTransID", request.threeDsServerTransId)
                    .put("acsTransID", request.acsTransId)
                    .put("sdkTransID", request.sdkTransId)
                    .put("messageType", request.messageType)
                    .put("messageVersion", request.messageVersion)
                    .put("challengeCancel", request.challengeCancel)
                    .put("challengeDataEntry", request.challengeDataEntry)
                    .put("challengeHTMLDataEntry", request.challengeHTMLDataEntry)
                    .put("oobContinue", request.oobContinue)
                    .put("resendChallenge", request.resendChallenge);
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            // Ten seconds each to connect and to read; a timeout throws and is reported as a
            // runtime error.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status of 400 or above reports a protocol error and skips reading the body.
            if (connection.getResponseCode() >= 400) {
                report(SdkConstants.protocolErrorType);
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Copies until read returns -1 at the end of the stream.
                for (int count; (count = in.read(buffer)) > 0; )
                    bytes.write(buffer, 0, count);
            }
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            ChallengeResponse response = new ChallengeResponse();
            // A key missing from the reply becomes null, except transStatus, which becomes an
            // empty string; for example {"transStatus":"Y"} gives transactionStatus Y and null for
            // everything else.
            response.threeDsServerTransId = json.optString("threeDSServerTransID", null);
            response.acsTransId = json.optString("acsTransID", null);
            response.sdkTransId = json.optString("sdkTransID", null);
            response.messageVersion = json.optString("messageVersion", null);
            response.messageCategory = json.optString("messageCategory", null);
            response.messageExtension = json.optString("messageExtension", null);
            response.messageType = json.optString("messageType", null);
            response.transactionStatus = json.optString("transStatus", "");
            if (!cancelled)
                listener.onResponse(response);
        } catch (Exception e) {
            report(SdkConstants.runtimeErrorType);
        }
    }

    private void report(String eventName) {
        if (!cancelled)
            listener.onEvent(eventName, new ChallengeError());
    }
}
