/*
 * Configures the shared requests presenter for the top-voted list by passing false as the third
 * base-constructor argument, while the my-posts presenter passes true.
 */
package com.instabug.featuresrequest.ui.tabs.topvoted;

import com.instabug.featuresrequest.ui.base.list.BaseRequestsPresenter;
import com.instabug.featuresrequest.ui.base.list.RequestsContract;
import com.instabug.featuresrequest.ui.base.RequestsModel;

/**
 * Presenter for the top-voted list
 */
public final class TopVotedPresenter extends BaseRequestsPresenter {
    public TopVotedPresenter(RequestsContract.RequestsView view, RequestsModel model) {
        super(view, model, false);
    }
}
