/*
 * Fetches pages of feature requests from the server. fetchFeatureRequests builds a GET request
 * with versioned headers and with paging, sorting and ownership parameters. It runs the request on
 * a background thread and delivers the outcome on the main thread. FeatureRequestSubscriber turns
 * that outcome into calls on the given callbacks.
 */
package com.instabug.featuresrequest.network.service;

import android.content.Context;

import com.instabug.library.core.InstabugCore;
import com.instabug.library.network.NetworkManager;
import com.instabug.library.network.Request;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** The feature-request server's calls. */
public final class FeatureRequestService {
    private static FeatureRequestService instance;
    /**
     * One network manager is shared by every call made through the single instance.
     */
    public final NetworkManager networkManager = new NetworkManager();

    public static synchronized FeatureRequestService getInstance() {
        if (instance == null) {
            instance = new FeatureRequestService();
        }
        return instance;
    }

    /** One page of the requests, most voted or newest first; my posts are the entered e-mail's. */
    public void fetchFeatureRequests(Context context, int page, boolean sortByTopVoted, boolean myPosts,
                                     Request.Callbacks<JSONObject, Throwable> callbacks) throws JSONException {
        Request request = networkManager.buildRequest(context, Request.Endpoint.GetFeaturesRequests.toString(), Request.RequestMethod.Get);
        request.addHeader(new Request.RequestParameter("Accept", "application/vnd.instabug.v1"));
        request.addHeader(new Request.RequestParameter("version", "1"));
        request.addRequestUrlParameter("page", page);
        request.addRequestUrlParameter("sort_top_votes", sortByTopVoted);
        request.addRequestUrlParameter("my_posts", myPosts);
        // Only a my-posts query is narrowed to a user, so only it carries the entered e-mail.
        if (myPosts) {
            request.addRequestUrlParameter("email", String.valueOf(InstabugCore.getEnteredEmail()));
        }
        // Network work runs on the io scheduler and the callbacks run on the main thread, so
        // callers may update views directly from them.
        networkManager.doRequest(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FeatureRequestSubscriber(this, callbacks));
    }
}
