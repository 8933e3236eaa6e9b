/*
 * Presenter for the feature requests list screen that only keeps the view it was created with.
 */
package com.instabug.featuresrequest.ui.featureslist;

import com.instabug.library.core.ui.BasePresenter;

public final class FeatureRequestsPresenter extends BasePresenter<FeatureRequestsContract.View> implements FeatureRequestsContract.Presenter {

    final FeatureRequestsContract.View viewContract;

    public FeatureRequestsPresenter(FeatureRequestsContract.View view) {
        super(view);
        // Reads the view back from the base class once, at construction, and holds it in a final
        // field for the presenter's lifetime.
        this.viewContract = this.view.get();
    }
}
