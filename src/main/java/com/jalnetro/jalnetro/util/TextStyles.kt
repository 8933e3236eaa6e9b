/*
 * Adds a strike-through to a TextView by OR-ing the paint flag, keeping the flags already set.
 */
package com.jalnetro.jalnetro.util

import android.graphics.Paint
import android.widget.TextView

class TextStyles {
    companion object TextStyleHelpers {
        fun applyStrikeThrough(textView: TextView) {
            textView.paintFlags = textView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
    }
}
