/*
 * Declares what a feature-request form view must offer its presenter: the name, email, title,
 * description and hint text, plus error, message, loading, refreshing and empty-state feedback.
 */
package com.instabug.featuresrequest.ui.featureform;

import androidx.fragment.app.Fragment;

import com.instabug.library.core.ui.BaseContract;

/**
 * Contract between the feature request view and its presenter
 */
public final class FeatureRequestsContract {
    interface View extends BaseContract.View<Fragment> {
        String getName();
        String getEmail();
        String getTitle();
        String getDescription();

        void showError(String errMessage);

        void showMessage(String message);

        void showEmptyState();

        String getHint();

        void showLoading();

        void hideLoading();

        void setRefreshing(boolean b);

    }

    /**
     * Adds no members, so this presenter has only what the base contract declares.
     */
    interface Presenter extends BaseContract.Presenter {
    }
}
