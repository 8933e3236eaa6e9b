/*
 * Plain holder of payment status flags and card details; the Boolean fields default to null rather
 * than false.
 */
package com.solretix.cardinalmobilesdk.model.response;

public final class PaymentFlags {
    public String reason;
    public String details;
    public Boolean valid;
    public String cardholderName;
    public Boolean cancelled;
    public String expiry;
}
