/*
 * Builds the request for one challenge step from three inputs: the previous challenge response,
 * the user's challenge data and the caller's transaction identifiers. Identifiers and message
 * metadata are copied from the response. The window size is measured from the system display. Each
 * optional challenge field is taken only when it is non-blank. toString renders every field for
 * logging.
 */
package com.solretix.cardinalmobilesdk.model;

import android.util.DisplayMetrics;

import com.solretix.shared.challenge.ChallengeResponse;

public final class StepUpRequest {
    private String notificationUrl;
    private String sdkTransId;
    private String sdkCounter;

    public String messageCategory;
    public String threeDSServerTransId;
    private String acsTransId;
    public final String deviceChannel;
    public final String sdkReferenceId;
    private String challengeWindowSize;
    private String messageExtension;
    private String messageType;
    private String messageVersion;
    public String challengeCancel;
    public String challengeDataEntry;
    public String challengeHtmlDataEntry;
    public boolean oobContinue;
    public String resendChallenge;


    /**
     * Both challResponse and challData must be non-null, because their fields are read without
     * checks.
     */
    public StepUpRequest(ChallengeResponse challResponse, ChallengeData challData, String deviceChannel, String referenceID, String threeDSServerTransactionID) {

        threeDSServerTransId = threeDSServerTransactionID;
        acsTransId = challResponse.acsTransId;
        this.deviceChannel = deviceChannel;
        messageCategory = challResponse.messageCategory;
        sdkReferenceId = referenceID;
        // Metrics come from Resources.getSystem, so no Context is needed to measure the screen.
        DisplayMetrics displayMetrics = android.content.res.Resources.getSystem().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // Formatted as width, an asterisk, then height in pixels; a 1080 by 2340 screen gives
        // "1080*2340".
        challengeWindowSize = width+"*"+height;
        messageExtension = challResponse.messageExtension;
        messageVersion = challResponse.messageVersion;

        messageType = challResponse.messageType;

        // A null or empty challenge value leaves the matching field null, so an empty string is
        // never copied; the same rule applies to the data-entry, HTML data-entry and resend fields
        // below.
        if (challData.challengeCancel != null && !challData.challengeCancel.equals("")) {
            challengeCancel = challData.challengeCancel;
        }

        if (challData.challengeDataEntry != null && !challData.challengeDataEntry.equals("")) {
            challengeDataEntry = challData.challengeDataEntry;
        }

        if (challData.challengeHtmlDataEntry != null && !challData.challengeHtmlDataEntry.equals("")) {
            challengeHtmlDataEntry = challData.challengeHtmlDataEntry;
        }

        // oobContinue is a primitive flag and is copied as is, with no blank check.
        oobContinue = challData.oobContinue;

        if (challData.resendChallenge != null && !challData.resendChallenge.equals("")) {
            resendChallenge = challData.resendChallenge;
        }
    }

    /**
     * Prints every field, including ones this class never assigns, which appear as null.
     */
    @Override
    public String toString() {
        return "StepUpRequest"
                + "{threeDSServerTransID='" + threeDSServerTransId + '\''
                + ", acsTransID='" + acsTransId + '\''
                + ", challengeCancel='" + challengeCancel + '\''
                + ", challengeDataEntry='" + challengeDataEntry + '\''
                + ", challengeHTMLDataEntry='" + challengeHtmlDataEntry + '\''
                + ", challengeWindowSize='" + challengeWindowSize + '\''
                + ", messageExtension=" + messageExtension
                + ", messageType='" + messageType + '\''
                + ", messageVersion='" + messageVersion + '\''
                + ", notificationURL='" + notificationUrl + '\''
                + ", oobContinue='" + oobContinue + '\''
                + ", resendChallenge='" + resendChallenge + '\''
                + ", sdkTransID='" + sdkTransId + '\''
                + ", sdkCounterStoA'" + sdkCounter + '\''
                + '}';
    }
}
