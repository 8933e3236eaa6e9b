/*
 * Lists four environments, sandbox first and production last.
 */
package com.solretix.shared.model.type;

/**
 * Constant order fixes each value's ordinal(), so add new environments only at the end.
 */
public enum Environment {
    SANDBOX,
    QA,
    STAGING,
    PRODUCTION
}
