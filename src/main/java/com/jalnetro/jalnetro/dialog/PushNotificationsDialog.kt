/*
 * Shows a yes/no prompt about push notifications and reports only the yes choice. onCreate picks
 * the listener from the target fragment or, failing that, the host activity. onViewCreated then
 * tints the yes button with the session colours and makes both buttons dismiss the dialog.
 */
package com.jalnetro.jalnetro.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.dialog.listener.PushNotificationsListener
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.view.DiscountDrawables

class PushNotificationsDialog : BaseDialog() {

    companion object

    /**
     * Set only in onCreate; if neither the target fragment nor the activity implements the
     * interface, it stays uninitialised and reading it on a yes tap throws.
     */
    private lateinit var listener: PushNotificationsListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The target fragment wins when both it and the activity implement the listener.
        if (targetFragment is PushNotificationsListener) {
            listener = targetFragment as PushNotificationsListener
        }else if (activity is PushNotificationsListener) {
            listener = activity as PushNotificationsListener
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.push_notifications_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val yesButton = view.findViewById<Button>(R.id.yesButton)
        val context = context
        if (context != null) {
            yesButton.background = DiscountDrawables.createTintedDrawable(context, R.drawable.rounded_discount_price_background, AppSession.getPrimaryColor(context))
            yesButton.setTextColor(AppSession.getTextColor(context))
        }
        yesButton.setOnClickListener {
            // The listener is notified before the dialog closes.
            listener.onConfirmed()
            dismiss()
        }
        view.findViewById<TextView>(R.id.noButton).setOnClickListener {
            dismiss()
        }
    }
}
