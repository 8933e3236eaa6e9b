/*
 * Connects a FeatureRequestView to the shared FeatureRequestFetcher and acts as its
 * FeatureRequestCallback, turning a fetch result into hiding progress and then showing success or
 * error. Static helpers read the enabled flag and the username and email already entered through
 * InstabugCore.
 */
package com.instabug.featuresrequest.ui.contract;

import com.instabug.featuresrequest.settings.FeatureRequestConfig;
import com.instabug.featuresrequest.settings.FeatureRequestSettings;
import com.instabug.featuresrequest.network.timeline.FeatureRequestCallback;
import com.instabug.featuresrequest.network.timeline.FeatureRequestFetcher;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.core.ui.BasePresenter;

public final class FeatureRequestPresenter extends BasePresenter<FeatureRequestContract.FeatureRequestView> implements FeatureRequestCallback {

    final FeatureRequestContract.FeatureRequestView featureView;
    final FeatureRequestFetcher fetcher;

    public FeatureRequestPresenter(FeatureRequestContract.FeatureRequestView view) {
        super(view);
        // The view is read once here and kept, so the null checks below only cover it being absent
        // at construction.
        featureView = this.view.get();
        fetcher = FeatureRequestFetcher.getInstance(view.getViewContext().getContext());
    }

    public static boolean isEnabled() {
        // init is called on every check, before the enabled flag is read from the config.
        FeatureRequestSettings.init();
        return FeatureRequestConfig.getInstance().enabled;
    }

    public static String getEnteredEmail() {
        return InstabugCore.getEnteredEmail();
    }

    public static String getEnteredUsername() {
        return InstabugCore.getEnteredUsername();
    }
    @Override
    public void onSuccess(Object object) {
        if (featureView != null) {
            featureView.hideProgress();
            featureView.showSuccess();
        }
    }

    @Override
    public void onError(Throwable t) {
        if (featureView != null) {
            featureView.hideProgress();
            featureView.showError();
        }
    }
}
