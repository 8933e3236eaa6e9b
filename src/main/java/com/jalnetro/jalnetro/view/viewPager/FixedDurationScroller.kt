package com.jalnetro.jalnetro.view.viewPager

import android.content.Context
import android.widget.Scroller

class FixedDurationScroller(context: Context) : Scroller(context) {
    /**
     * The value is in milliseconds and applies to every scroll, so a short scroll and a full-page
     * scroll both take one second.
     */
    private var duration = 1000

    // The requested duration is ignored in favour of the fixed one
    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, this.duration)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, duration)
    }
}
