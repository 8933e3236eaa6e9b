package com.instabug.bug.view.screenshot;

import com.instabug.library.core.ui.BasePresenter;

/**
 * Adds nothing beyond BasePresenter; the view is passed straight to the superclass.
 */
final class ScreenshotPresenter extends BasePresenter<ScreenshotContract.ViewContract> implements ScreenshotContract.PresenterContract {
    ScreenshotPresenter(ScreenshotContract.ViewContract view) {
        super(view);
    }
}
