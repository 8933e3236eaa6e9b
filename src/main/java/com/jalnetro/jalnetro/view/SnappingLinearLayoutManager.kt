/*
 * Linear layout manager carrying a smooth scroller that moves quickly and lines the target item up
 * with the start of the list.
 */
package com.jalnetro.jalnetro.view

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller

class SnappingLinearLayoutManager (context: Context?) : LinearLayoutManager(context) {

    inner class SnappingScroller(context: Context) : LinearSmoothScroller(context) {
        override fun computeScrollVectorForPosition (targetPosition: Int): PointF? {
            // Delegates to the layout manager so the scroller knows which way the target lies.
            return this@SnappingLinearLayoutManager.computeScrollVectorForPosition(targetPosition)
        }

        override fun calculateSpeedPerPixel (displayMetrics: DisplayMetrics): Float {
            // This is milliseconds per pixel: at 160 dpi it is 10/160 = 0.0625, so 1000 px take
            // about 62 ms.
            return 10f/displayMetrics.densityDpi
        }

        // Snap the target item to the start
        override fun getVerticalSnapPreference (): Int {
            return -1
        }
    }
}
