/*
 * Callback contract that reports either completion of an operation or an error message string.
 */
package com.solretix.cardinalmobilesdk.callback;

public interface StatusCallback {

    void onComplete();
    void onError(String e);
}
