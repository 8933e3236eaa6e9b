/*
 * A generic success-or-error callback for one asynchronous result.
 */
package com.instabug.featuresrequest.network.timeline;

public interface FeatureRequestCallback<T> {
    void onSuccess(T result);

    void onError(Throwable error);
}
