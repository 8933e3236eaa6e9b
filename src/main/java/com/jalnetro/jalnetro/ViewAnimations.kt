/*
 * The view starts one height below its place and moves up into it; at height 0, before layout, it
 * appears without moving.
 */
package com.jalnetro.jalnetro

import android.view.View
import android.view.animation.TranslateAnimation

/** Shows the view sliding up by its own height over 500 ms; the twin of slideDown. */
fun View.slideUp() {
    visibility = View.VISIBLE
    val slide = TranslateAnimation(0f, 0f, height.toFloat(), 0f)
    slide.duration = 500
    startAnimation(slide)
}
