/*
 * Defines the view operations a feature-request presenter drives: progress and result display,
 * input reset, username and email error messages, enabling submit, and reading the entered
 * username and email.
 */
package com.instabug.featuresrequest.ui.contract;

import androidx.fragment.app.Fragment;

import com.instabug.library.core.ui.BaseContract;

public interface FeatureRequestContract {
    interface FeatureRequestView extends BaseContract.View<Fragment> {

        void showProgress();

        void showSuccess();

        void hideProgress();

        void clearInputs();

        void showError();

        void dismiss();

        void showUsernameError(String error);

        void showEmailError(String error);

        void setSubmitEnabled(boolean e);

        String getUsername();

        String getEmail();
    }
}
