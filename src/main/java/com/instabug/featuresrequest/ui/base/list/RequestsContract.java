/*
 * Groups the view interface a requests tab implements. Its private constructor keeps the holder
 * class from being built.
 */
package com.instabug.featuresrequest.ui.base.list;

import androidx.fragment.app.Fragment;

import com.instabug.library.core.ui.BaseContract;

public final class RequestsContract {
    private RequestsContract() {}

    /** A tab's list: shows what its presenter has loaded, or that loading failed. */
    public interface RequestsView extends BaseContract.View<Fragment> {
        void showRequests();

        void showError();
    }
}
