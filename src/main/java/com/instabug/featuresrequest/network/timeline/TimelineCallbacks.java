/*
 * Adapts raw Request.Callbacks results to a FeatureRequestCallback, casting each result and
 * forwarding it unchanged.
 */
package com.instabug.featuresrequest.network.timeline;

import com.instabug.library.network.Request;
import com.instabug.library.util.InstabugSDKLogger;

import org.json.JSONObject;

public final class TimelineCallbacks implements Request.Callbacks {
    final FeatureRequestFetcher fetcher;

    @SuppressWarnings("rawtypes")
    final FeatureRequestCallback callback;

    @SuppressWarnings("rawtypes")
    public TimelineCallbacks(FeatureRequestFetcher fetcher, FeatureRequestCallback callback) {
        this.fetcher = fetcher;
        this.callback = callback;
    }

    @Override
    public void onFailed(Object o) {
        // A failure value that is not a Throwable makes this cast throw ClassCastException.
        Throwable throwable = (Throwable) o;
        InstabugSDKLogger.e(this, throwable.getMessage(), throwable);
        callback.onError(throwable);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSucceeded(Object o) {
        JSONObject json = (JSONObject) o;
        // The JSONObject is passed on unparsed, unlike in fetchTimeline, which parses it into a
        // FeatureRequest first.
        callback.onSuccess(json);
    }
}
