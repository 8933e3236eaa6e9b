/*
 * Adapts the network observable to the callbacks. A body that parses as a JSON object counts as
 * success; an unparseable body or a stream error counts as failure.
 */
package com.instabug.featuresrequest.network.service;

import com.instabug.library.network.Request;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.observers.DisposableObserver;

/** Hands a response to the callbacks as JSON, or its failure. */
public final class FeatureRequestSubscriber extends DisposableObserver<String> {
    final FeatureRequestService service;
    private final Request.Callbacks<JSONObject, Throwable> callbacks;

    public FeatureRequestSubscriber(FeatureRequestService service, Request.Callbacks<JSONObject, Throwable> callbacks) {
        this.service = service;
        this.callbacks = callbacks;
    }

    @Override
    public void onNext(String body) {
        try {
            callbacks.onSucceeded(new JSONObject(body));
        } catch (JSONException e) {
            callbacks.onFailed(e);
        }
    }

    @Override
    public void onError(Throwable error) {
        callbacks.onFailed(error);
    }

    /**
     * Nothing happens on completion, because results were already delivered in onNext.
     */
    @Override
    public void onComplete() {
    }
}
