/*
 * Fetches one feature request's timeline and hands the parsed result to a FeatureRequestCallback.
 * A shared instance keeps an application context, which is used to build the GET request through
 * FeatureRequestService's network manager. The response goes through FeatureRequestSubscriber into
 * inline callbacks that parse it and report success or failure.
 */
package com.instabug.featuresrequest.network.timeline;

import android.content.Context;

import com.instabug.featuresrequest.models.FeatureRequest;
import com.instabug.featuresrequest.network.service.FeatureRequestService;
import com.instabug.featuresrequest.network.service.FeatureRequestSubscriber;
import com.instabug.library.network.Request;
import com.instabug.library.util.InstabugSDKLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton that holds the application context of the context it was first
 * created with.
 */
public final class FeatureRequestFetcher {

    private static FeatureRequestFetcher instance = null;
    public Context context;

    /**
     * Gets instance.
     *
     * @param context the context
     * @return the instance
     */
    public static FeatureRequestFetcher getInstance(Context context) {
        // Only the context of the first call is used; later calls get the same instance whatever
        // context they pass.
        if (instance != null)
            return instance;

        instance = new FeatureRequestFetcher(context);
        return instance;
    }

    private FeatureRequestFetcher(Context context) {
        // The application context is stored rather than the given one, so the singleton holds no
        // reference to the caller's own context.
        this.context = context.getApplicationContext();
    }

    public final void fetchTimeline(final long id, final FeatureRequestCallback<FeatureRequest> callback) {
        try {
            FeatureRequestService service = FeatureRequestService.getInstance();
            Request.Callbacks<JSONObject, Throwable> callbacks = new Request.Callbacks<JSONObject, Throwable>() {
                @Override
                public void onSucceeded(JSONObject json) {
                    try {
                        FeatureRequest featureRequest = FeatureRequest.parse(json);
                        // The id is overwritten with the requested one, so the result carries the
                        // id it was fetched for, whatever the parsed JSON held.
                        featureRequest.id = id;
                        callback.onSuccess(featureRequest);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError(e);
                    }
                }

                @Override
                public void onFailed(Throwable throwable) {
                    InstabugSDKLogger.e(this, throwable.getMessage(), throwable);
                    callback.onError(throwable);
                }
            };
            InstabugSDKLogger.v(service, "Getting feature-request with id ".concat(String.valueOf(id)));
            Request request = service.networkManager.buildRequest(context, Request.Endpoint.GetFeatureTimeline.toString(),
                    Request.RequestMethod.Get);
            // The endpoint template holds a :feature_req_id placeholder that is replaced by the
            // id; for id 42 that segment becomes 42.
            request.setEndpoint(Request.Endpoint.GetFeatureTimeline.toString()
                    .replaceAll(":feature_req_id", String.valueOf(id)));
            request.addHeader(new Request.RequestParameter("Accept", "application/vnd.instabug.v1"));
            request.addHeader(new Request.RequestParameter("version", "1"));
            request.addRequestUrlParameter("all", "true");
            // Run the request in the background and deliver the result on the main thread
            service.networkManager.doRequest(request).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new FeatureRequestSubscriber(service, callbacks));
        } catch (JSONException e) {
            // A JSONException thrown while building the request is only logged; the callback is
            // not called, so the caller gets neither onSuccess nor onError.
            InstabugSDKLogger.e(this, e.getMessage(), e);
        }
    }

}
