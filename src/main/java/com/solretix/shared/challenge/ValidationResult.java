/*
 * Collects field-check outcomes: valid starts true and can only turn false, and failure
 * descriptions accumulate in errors.
 */
package com.solretix.shared.challenge;

import java.io.Serializable;

/**
 * Result model object of field validation
 */
public final class ValidationResult implements Serializable {
    public boolean valid = true;
    public String errors = "";

    public final void assertValid(boolean isValid) {
        if (!isValid) {
            valid = false;
        }
    }

    public final void assertValidWithError(boolean isValid, String errorDescription) {
        if (!isValid) {
            valid = false;
            addError(errorDescription);
        }
    }

    public final void addError(String errorDescription) {
        // The first description stands alone and later ones follow a comma, so adding a then b
        // gives "a,b".
        if (errors.equals(""))
            errors = errorDescription;
        else
            errors += "," + errorDescription;
    }
}
