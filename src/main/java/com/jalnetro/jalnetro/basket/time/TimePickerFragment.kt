/*
 * A dialog that lets the user pick one of several time strings and reports the choice to the host
 * activity through TimePickerListener. The arguments supply the options, a preselected time and a
 * flag that is passed back unchanged. When the first option is "ASAP", the second option is
 * treated as an estimate and merged into the ASAP label. getSelectedTime maps any label that
 * starts with the localized asap string back to that string alone. OK reports a time only when
 * options exist.
 */
package com.jalnetro.jalnetro.basket.time

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.carbswang.android.numberpickerview.library.NumberPickerView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.view.dialog.FadeDialogFragment

class TimePickerFragment : FadeDialogFragment() {

    /**
     * Assigned only when the host activity implements TimePickerListener. Pressing OK with options
     * present requires that, since reading an unassigned lateinit throws.
     */
    private lateinit var listener: TimePickerListener

    private var timeOptions: Array<String?>? = null

    /**
     * Not used here beyond being passed back in onTimeSelected.
     */
    private var continueWithOrder = false

    private lateinit var okTextView: TextView
    private lateinit var cancelTextView: TextView
    private lateinit var dialogTitleTextView: TextView
    private lateinit var timePicker: NumberPickerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (activity is TimePickerListener) {
            this.listener = activity as TimePickerListener
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.time_picker_layout, container, false)

        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var selectedTime: String? = null

        arguments?.let { arguments ->
            timeOptions = arguments.getStringArray(AVAILABLE_TIME_KEY)

            timeOptions?.also { timeOptions ->
                if (timeOptions.isNotEmpty()) {
                    val firstTimeEqualsAsap = TextUtils.equals(timeOptions[0], "ASAP")

                    // The second entry holds the estimated time and is folded into the ASAP label
                    if (firstTimeEqualsAsap && timeOptions.size > 1) {
                        // The merged array is one shorter. For example, ["ASAP","12:30","13:00"]
                        // becomes ["ASAP (<estimated> 12:30)","13:00"], where entry i of the
                        // original moves to index i-1 for i of 2 and above.
                        val timeWithAsap = arrayOfNulls<String>(timeOptions.size - 1)

                        val asap = timeOptions[1]

                        timeWithAsap[0] = timeOptions[0].plus(asap?.let {
                            " (" + getString(R.string.estimated) + " " + it + ")"
                        })

                        for (i in 2 until timeOptions.size) {
                            timeWithAsap[i - 1] = timeOptions[i]
                        }

                        this.timeOptions = timeWithAsap
                    }
                } else {
                    // An empty array becomes null, so the picker is not filled and OK only closes
                    // the dialog.
                    this.timeOptions = null
                }
            }

            selectedTime = arguments.getString(SELECTED_TIME_KEY)
            continueWithOrder = arguments.getBoolean(CONTINUE_TO_ORDER_KEY)
        }

        // contentView was assigned in onCreateView, which runs before this method.
        val rootView = contentView!!

        okTextView = rootView.findViewById(R.id.okTextView)
        cancelTextView = rootView.findViewById(R.id.cancelTextView)
        dialogTitleTextView = rootView.findViewById(R.id.dialogTitle)
        timePicker = rootView.findViewById(R.id.pickTimeNumberPicker)

        context?.also {
            val accentColor = AppSession.getAccentColor(it)

            okTextView.setTextColor(accentColor)
            cancelTextView.setTextColor(accentColor)
        }

        okTextView.setOnClickListener {
            // With no options there is no time to report, and OK only closes the dialog.
            if (timeOptions != null) listener.onTimeSelected(getSelectedTime(), continueWithOrder)

            dismissWithFade()
        }

        cancelTextView.setOnClickListener { dismissWithFade() }

        this.timeOptions?.also { timeOptions ->
            if (timeOptions.isNotEmpty()) {
                timePicker.refreshByNewDisplayedValues(timeOptions)
                timePicker.wrapSelectorWheel = true

                if (!selectedTime.isNullOrBlank()) {
                    // selectedTime is compared with the possibly merged labels. A plain "ASAP"
                    // therefore matches nothing and falls back to index 0, which is the merged
                    // ASAP entry anyway.
                    val selectedIndex = findSelectedIndex(selectedTime)

                    timePicker.value = selectedIndex
                }
            }
        }
    }

    /**
     * Returns the first exact match, or 0 when nothing matches. The caller must have set a
     * non-null timeOptions first.
     */
    private fun findSelectedIndex(selectedTime: String?): Int {
        for (i in timeOptions!!.indices) {
            if (TextUtils.equals(selectedTime, timeOptions!![i])) {
                return i
            }
        }
        return 0
    }

    /**
     * Called only from OK after the null check on timeOptions. It needs the fragment to be
     * attached so that context is non-null.
     */
    private fun getSelectedTime(): String {
        val context = this.context

        val asap = context!!.getString(R.string.asap)

        val timeOptions = this.timeOptions!!

        // Subtracting minValue turns the picker value into a zero-based index into timeOptions.
        val value = timePicker.value - timePicker.minValue

        val selectedTime = timeOptions[value]

        // Any label beginning with the localized asap text is reported as that text alone, so the
        // merged estimate never reaches the listener. Other labels pass through unchanged.
        return if (selectedTime!!.startsWith(asap)) {
            asap
        } else selectedTime
    }

    companion object {
        const val AVAILABLE_TIME_KEY = "available_time_key"
        const val SELECTED_TIME_KEY = "selected_time_key"
        const val CONTINUE_TO_ORDER_KEY = "continue_with_order_key"
    }
}
