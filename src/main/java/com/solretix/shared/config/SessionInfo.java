/*
 * Holds the identifiers and message labels of a challenge session; updateFrom overwrites the ACS,
 * server and SDK transaction ids with those of a challenge response.
 */
package com.solretix.shared.config;

import com.solretix.shared.challenge.ChallengeResponse;

/**
 * Session information for a challenge transaction
 */
public final class SessionInfo {
    public String protocolVersion = "2.1.0", sdkTransId = "", messageVersionSource = "", messageTypeSource = "";
    /**
     * tokenData, serverTransId and acsTransId stay null until assigned.
     */
    public String tokenData, serverTransId, acsTransId, challengeType = "C", challengeResponseType = "CRes", errorType = "Erro";

    public final void updateFrom(ChallengeResponse challengeResponse) {
        acsTransId = challengeResponse.acsTransId;
        serverTransId = challengeResponse.threeDsServerTransId;
        sdkTransId = challengeResponse.sdkTransId;
    }
}
