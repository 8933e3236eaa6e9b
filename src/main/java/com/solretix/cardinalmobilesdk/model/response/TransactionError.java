package com.solretix.cardinalmobilesdk.model.response;

/** A transaction's error, handed to TransactionCallback.onTransactionError. */
public final class TransactionError {
}
