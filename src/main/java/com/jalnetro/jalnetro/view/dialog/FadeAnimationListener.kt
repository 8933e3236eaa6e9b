/*
 * Listener for the fade-out started by a FadeDialogFragment back press. It marks the fragment as
 * animating so that further back presses are ignored, and it dismisses the fragment once the fade
 * ends.
 */
package com.jalnetro.jalnetro.view.dialog

import android.view.animation.Animation

class FadeAnimationListener(private val fragment: FadeDialogFragment) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
        fragment.isAnimating = true
    }

    override fun onAnimationEnd(animation: Animation) {
        fragment.dismissAllowingStateLoss()
        if (fragment.dismissListener != null) {
            if (fragment.dismissListener == null) {
                throw NullPointerException()
            }
        }
        // It is cleared only after dismissAllowingStateLoss() returns.
        fragment.isAnimating = false
    }

    override fun onAnimationRepeat(animation: Animation) {

    }

}
