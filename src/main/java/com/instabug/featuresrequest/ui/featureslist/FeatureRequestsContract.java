/*
 * Defines the contract for the feature requests list screen: the view can show and hide loading,
 * and the presenter adds nothing.
 */
package com.instabug.featuresrequest.ui.featureslist;

import com.instabug.library.core.ui.BaseContract;

public final class FeatureRequestsContract {

    interface View extends BaseContract.View<androidx.fragment.app.Fragment> {

        void showLoading();

        void hideLoading();
    }

    interface Presenter extends BaseContract.Presenter {

    }
}
