package com.solretix.shared.challenge;

import java.util.List;

import org.json.JSONObject;

import com.solretix.shared.util.CardinalLogger;
import com.solretix.shared.util.StringUtils;

/**
 * Represents a challenge request object. Holds the CREQ properties
 */
public final class ChallengeRequest {
    public String threeDsServerTransId;
    public String acsTransId;
    public String sdkTransId; // Represents the SDK Transaction Id for the current Transaction
    public String challengeCancel; // set when cancel is called
    public String challengeDataEntry; // set when verify is called
    public String challengeHTMLDataEntry; //representing user input for HTML UI challenge flow
    public ChallengeResponse transactionData;

    /**
     * The constructor leaves these four fields null.
     */
    public List<JSONObject> messageExtensions;
    public String challengeWindowSize;
    public String messageType;
    public String messageVersion;
    public String notificationURL;
    /**
     * Set when the OOB continue action is requested.
     */
    public boolean oobContinue;
    /**
     * Set when a resend of the challenge is requested.
     */
    public String resendChallenge;
    /**
     * SDK counter value of the request.
     */
    public String sdkCounterStoA;

    private CardinalLogger logger = CardinalLogger.getInstance();
    private final String requestType = "CREQ";

    /**
     * Constructs a challenge request
     * @param response the response of challenge request
     * @param challengeParams parameters
     */
    public ChallengeRequest(final ChallengeResponse response, final ChallengeParams challengeParams) {

        this.transactionData = response;
        this.threeDsServerTransId = response.threeDsServerTransId;
        this.acsTransId = response.acsTransId;
        this.sdkTransId = response.sdkTransId;

        // An empty string means "not requested", and the field then stays null rather than "". The
        // same rule holds for the data-entry, HTML-entry and resend checks below.
        if(!challengeParams.challengeCancel.equals("")){
            logger.logInfo(requestType, "Cancel called");
            this.challengeCancel = challengeParams.challengeCancel; // cancel has occurred
        }

        if(!challengeParams.challengeDataEntry.equals("")){
            logger.logInfo(requestType, "Verify called");
            this.challengeDataEntry = challengeParams.challengeDataEntry;
        }

        if(!challengeParams.challengeHtmlDataEntry.equals("")){
            this.challengeHTMLDataEntry = challengeParams.challengeHtmlDataEntry;
        }

        // The type comes from the shared constant, while the version echoes the response.
        this.messageType = StringUtils.messageType;
        this.messageVersion = response.messageVersion;

        // Can only switch this on; otherwise it keeps the default false.
        if(challengeParams.oobContinue){
            this.oobContinue = true;
        }

        if(!challengeParams.resendChallenge.equals("")){
            logger.logInfo(requestType, "Resend called");
            this.resendChallenge = challengeParams.resendChallenge;
        }

    }

    @Override
    public final String toString() {
        // Fields that were never set print as "null".
        return "CReq{" +
                "threeDSServerTransID='" + threeDsServerTransId + '\'' +
                ", acsTransID='" + acsTransId + '\'' +
                ", challengeCancel='" + challengeCancel + '\'' +
                ", challengeDataEntry='" + challengeDataEntry + '\'' +
                ", challengeHTMLDataEntry='" + challengeHTMLDataEntry + '\'' +
                ", challengeWindowSize='" + challengeWindowSize + '\'' +
                ", messageExtension=" + messageExtensions +
                ", messageType='" + messageType + '\'' +
                ", messageVersion='" + messageVersion + '\'' +
                ", notificationURL='" + notificationURL + '\'' +
                ", oobContinue='" + oobContinue + '\'' +
                ", resendChallenge='" + resendChallenge + '\'' +
                ", sdkTransID='" + sdkTransId + '\'' +
                ", sdkCounterStoA'" + sdkCounterStoA + '\'' +
                '}';
    }
}
