package com.instabug.bug.view.screenshot;

import android.graphics.Bitmap;

import com.instabug.library.core.ui.BasePresenter;

/**
 * Passes the view straight to the superclass and hands it its screenshot.
 */
final class ScreenshotPresenter extends BasePresenter<ScreenshotContract.ViewContract> implements ScreenshotContract.PresenterContract {
    ScreenshotPresenter(ScreenshotContract.ViewContract view) {
        super(view);
    }

    /** Hands the screenshot to the view, while the view is still there. */
    void showScreenshot(Bitmap screenshot) {
        ScreenshotContract.ViewContract view = this.view.get();
        if (view != null) {
            view.showScreenshot(screenshot);
        }
    }
}
