/*
 * Declares the presenter and view roles for the screenshot screen; the view is bound to a Fragment
 * and receives a Bitmap through showScreenshot.
 */
package com.instabug.bug.view.screenshot;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.instabug.library.core.ui.BaseContract;

final class ScreenshotContract {

    interface PresenterContract extends BaseContract.Presenter {
    }

    interface ViewContract extends BaseContract.View<Fragment> {
        /**
         * Show Screenshot
         *
         * @param screenshot Screenshot bitmap
         */
        void showScreenshot(Bitmap screenshot);
    }
}
