/*
 * A text view that draws its text with the bundled icon font, leaving the typeface unchanged in
 * the layout editor's edit mode.
 */
package com.jalnetro.jalnetro.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.jalnetro.jalnetro.R

class AwesomeIconFont(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    init {
        if (!isInEditMode) {
            val font = ResourcesCompat.getFont(this.context, R.font.fontawesome)
            typeface = font
        }
    }
}
