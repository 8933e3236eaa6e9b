/*
 * A listener with a single no-argument callback, so it can be given as a lambda.
 */
package com.instabug.survey;

/** Told when a survey is dismissed. */
public interface OnDismissCallback {
    void onDismiss();
}
