/*
 * Mutable record of a transaction's outcome: success and validation flags, payment flags, error
 * details, transaction id and cancellation.
 */
package com.solretix.cardinalmobilesdk.model.response;

public final class TransactionState {
    public boolean success;
    public boolean validated;
    public PaymentFlags paymentFlags;
    public int errorCode;
    public String errorMessage;
    public String transactionId;
    public boolean cancelledFlag;
}
