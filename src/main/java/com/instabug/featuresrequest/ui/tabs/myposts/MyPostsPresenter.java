/*
 * Configures the shared requests presenter for the my-posts list by passing true as the third
 * base-constructor argument, while the top-voted presenter passes false.
 */
package com.instabug.featuresrequest.ui.tabs.myposts;

import com.instabug.featuresrequest.ui.base.list.BaseRequestsPresenter;
import com.instabug.featuresrequest.ui.base.list.RequestsContract;
import com.instabug.featuresrequest.ui.base.RequestsModel;

/**
 * Presenter for the my-posts list
 */
public final class MyPostsPresenter extends BaseRequestsPresenter {
    public MyPostsPresenter(RequestsContract.RequestsView view, RequestsModel model) {
        super(view, model, true);
    }
}
