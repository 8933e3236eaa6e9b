/*
 * Pages a tab's feature requests in from the server. loadNextPage asks the model for the next page
 * number and fetches that page through FeatureRequestService. It parses the reply into the model
 * and tells the view to redraw; on any failure it logs the error and tells the view. A loading
 * flag keeps a single request in flight, and every path that ends a load clears it.
 */
package com.instabug.featuresrequest.ui.base.list;

import com.instabug.featuresrequest.models.FeatureRequest;
import com.instabug.featuresrequest.network.service.FeatureRequestService;
import com.instabug.featuresrequest.ui.base.RequestsModel;
import com.instabug.library.core.ui.BasePresenter;
import com.instabug.library.network.Request;
import com.instabug.library.util.InstabugSDKLogger;

import org.json.JSONException;
import org.json.JSONObject;

/** Loads a tab's requests from the server page by page into its model. */
public abstract class BaseRequestsPresenter extends BasePresenter<RequestsContract.RequestsView> implements RequestsPresenter {
    final RequestsModel model;
    final boolean myPosts;
    private boolean loading;

    protected BaseRequestsPresenter(RequestsContract.RequestsView view, RequestsModel model, boolean myPosts) {
        super(view);
        this.model = model;
        this.myPosts = myPosts;
    }

    @Override
    public void loadNextPage(boolean sortByTopVoted) {
        // The view may already be gone, in which case nothing is loaded.
        RequestsContract.RequestsView view = this.view.get();
        if (view == null || loading || !model.hasNextPage()) {
            return;
        }
        // Captured before the call, so the reply is stored under the page it answers. With pages 1
        // and 2 loaded, this is 3.
        final int page = model.getNextPage();
        loading = true;
        try {
            FeatureRequestService.getInstance().fetchFeatureRequests(view.getViewContext().getContext(), page, sortByTopVoted,
                    myPosts, new Request.Callbacks<JSONObject, Throwable>() {
                        @Override
                        public void onSucceeded(JSONObject json) {
                            // Cleared first, so the next page can be requested even if parsing
                            // fails below.
                            loading = false;
                            try {
                                // parseList runs before addPage, so a malformed reply leaves the
                                // model as it was and is reported as a failure.
                                model.addPage(page, FeatureRequest.parseList(json), json.optBoolean("has_next_page"));
                            } catch (JSONException e) {
                                onFailed(e);
                                return;
                            }
                            // The view is looked up again, because it may have gone away while the
                            // request ran.
                            RequestsContract.RequestsView view = BaseRequestsPresenter.this.view.get();
                            if (view != null) {
                                view.showRequests();
                            }
                        }

                        @Override
                        public void onFailed(Throwable error) {
                            // The model's page did not advance, so a later scroll will ask for the
                            // same page again.
                            loading = false;
                            InstabugSDKLogger.e(this, "Feature requests could not be loaded", error);
                            RequestsContract.RequestsView view = BaseRequestsPresenter.this.view.get();
                            if (view != null) {
                                view.showError();
                            }
                        }
                    });
        } catch (JSONException e) {
            // Building the request failed before anything was sent. The flag is cleared, and the
            // view read at the start is told.
            loading = false;
            view.showError();
        }
    }

    @Override
    public int getCount() {
        return model.getCount();
    }

    @Override
    public FeatureRequest getRequest(int index) {
        return model.getRequest(index);
    }
}
