package com.jalnetro.jalnetro.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.a.a.f_2

class AwesomeIconFont(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    init {
        // The typeface is set only at runtime, not in the layout editor preview.
        if (!isInEditMode) {
            val font = f_2.a(this.context)
            typeface = font
        }
    }
}
