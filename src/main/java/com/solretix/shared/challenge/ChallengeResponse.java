/*
 * Plain holder with public string fields and no logic. Every field stays null until it is
 * assigned, so readers must allow for null values.
 */
package com.solretix.shared.challenge;

/**
 * A challenge response (CRes) from the card issuer's server: the transaction's ids and its status,
 * "C" while a challenge step is due, "Y" or "N" once it is final.
 */
public final class ChallengeResponse {
    public String threeDsServerTransId;
    public String acsTransId;
    public String sdkTransId;
    public String messageVersion;
    public String messageCategory;
    public String messageExtension;
    public String messageType;
    public String transactionStatus;
}
