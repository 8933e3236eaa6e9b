/*
 * A single-method listener, so it can be given as a lambda.
 */
package com.instabug.survey;

/** Told when a survey is shown over the host app. */
public interface OnShowCallback {
    void onShow();
}
