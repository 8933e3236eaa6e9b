/*
 * View pager that can restrict paging to one swipe direction or disable it entirely. Both touch
 * handling and interception pass through isSwipeAllowed, which records the x of each ACTION_DOWN
 * and compares later moves against it. A refused event returns false, so the pager neither scrolls
 * nor intercepts, and children still receive the touch.
 */
package com.jalnetro.jalnetro.view.viewPager

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class SwipeControlledViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    enum class SwipeDirection {
        ALL, LEFT, RIGHT, NONE
    }

    private var startX: Float = 0.toFloat()
    private var allowedDirection = SwipeDirection.ALL

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {

        return if (this.isSwipeAllowed(event)) {
            super.onTouchEvent(event)
        } else {
            false
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (this.isSwipeAllowed(event)) {
            super.onInterceptTouchEvent(event)
        } else {
            false
        }
    }

    private fun isSwipeAllowed(event: MotionEvent): Boolean {
        if (allowedDirection == SwipeDirection.ALL)
            return true

        if (allowedDirection == SwipeDirection.NONE)
            return false

        // Only a down event resets startX, so each gesture is measured from where it began; up and
        // cancel events fall through as allowed.
        if (event.action == MotionEvent.ACTION_DOWN) {
            startX = event.x
            return true
        }

        if (event.action == MotionEvent.ACTION_MOVE) {
            try {
                val diff = event.x - startX


                // With RIGHT set, a down at x=100 and a move to x=140 give a diff of 40, so the
                // move is refused; LEFT refuses negative diffs instead.
                if (diff > 0 && allowedDirection == SwipeDirection.RIGHT) {
                    // swipe right
                    return false
                } else if (diff < 0 && allowedDirection == SwipeDirection.LEFT) {
                    // swipe left
                    return false
                }
            } catch (exception: Exception) {
            }

        }

        return true
    }

    fun setAllowedSwipeDirection(swipeDirection: SwipeDirection) {
        this.allowedDirection = swipeDirection
    }
}
