// Replacement for the NumberPickerView library (not served), built on the platform NumberPicker.
package cn.carbswang.android.numberpickerview.library

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * Lacks the library view's constructor that takes the context alone.
 */
class NumberPickerView(context: Context, attrs: AttributeSet?) : NumberPicker(context, attrs) {

    /** Shows the given values, indexed from 0. */
    fun refreshByNewDisplayedValues(values: Array<String?>) {
        displayedValues = null
        minValue = 0
        maxValue = values.size - 1
        displayedValues = values
    }
}
