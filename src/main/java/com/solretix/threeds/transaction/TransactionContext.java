package com.solretix.threeds.transaction;

/** The transaction that a challenge belongs to. */
public final class TransactionContext {
}
