/*
 * Shows a logout confirmation dialog whose confirm button is tinted with the session's colors.
 * Tapping confirm notifies the LogOutListener found in onCreate and then dismisses; the other
 * button only dismisses.
 */
package com.jalnetro.jalnetro.user.profile.logout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.dialog.BaseDialog
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.view.DiscountDrawables

class LogOutDialogFragment : BaseDialog() {

    /**
     * Assigned only in onCreate, so the target fragment or the host activity must implement
     * LogOutListener before confirm is tapped.
     */
    private lateinit var listener: LogOutListener

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        when {
            // The target fragment is checked first, so it wins when both it and the activity
            // implement the listener.
            targetFragment is LogOutListener -> this.listener = targetFragment as LogOutListener
            activity is LogOutListener -> this.listener = activity as LogOutListener
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.logout_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val logOutButton = view.findViewById(R.id.logOutButton) as Button
        // Styling is skipped when there is no context, leaving the layout's default look.
        context?.let {
            logOutButton.background = DiscountDrawables.createTintedDrawable(
                    it,
                    R.drawable.rounded_discount_price_background,
                    AppSession.getPrimaryColor(it)
            )
            logOutButton.setTextColor(AppSession.getTextColor(it))
        }

        logOutButton.setOnClickListener {
            listener.onLogOut()
            dismiss()
        }

        (view.findViewById(R.id.noButton) as TextView).setOnClickListener {
            dismiss()
        }

    }
}
