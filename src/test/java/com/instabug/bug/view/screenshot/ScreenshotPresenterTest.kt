/*
 * Checks that ScreenshotPresenter hands a bitmap to its view's showScreenshot as the very object
 * it received; assertSame fails on a copy.
 */
package com.instabug.bug.view.screenshot

import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreenshotPresenterTest {

    @Test
    fun thePresenterHandsTheScreenshotToItsView() {
        var shown: Bitmap? = null
        val view = object : ScreenshotContract.ViewContract {
            override fun getViewContext() = Fragment()
            override fun showScreenshot(screenshot: Bitmap) { shown = screenshot }
        }
        // Any small bitmap will do, since only identity is checked.
        val screenshot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        ScreenshotPresenter(view).showScreenshot(screenshot)
        assertSame(screenshot, shown)
    }
}
