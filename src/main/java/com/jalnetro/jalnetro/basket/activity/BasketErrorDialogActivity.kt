/*
 * Shows a tappable banner in basket screens for two cases, a closed restaurant and a changed ASAP
 * time, and bolds the part of each message after its leading string resource. bindViews must run
 * before any other method here, because both views are lateinit and are filled only there. A tap
 * on the banner hides it, and so do showPickTimeDialog and clearErrors.
 */
package com.jalnetro.jalnetro.basket.activity

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.order.active.activity.OrderConfirmationActivity
import com.jalnetro.jalnetro.util.AppSession

abstract class BasketErrorDialogActivity : BasketScreenActivity() {

    /**
     * Reading this or errorText before bindViews throws UninitializedPropertyAccessException.
     */
    lateinit var errorLayout: LinearLayout
    lateinit var errorText: TextView

    override fun bindViews() {
        super.bindViews()
        errorLayout = findViewById(R.id.errorDialogLayout)
        errorText = findViewById(R.id.errorDialogText)
    }

    /**
     * Each call shows the banner again, and loggedIn only picks which closed string leads the
     * message.
     */
    final override fun setLoggedIn(loggedIn: Boolean) {
        errorLayout.visibility = View.VISIBLE
        errorText.text = buildClosedMessage(loggedIn)

        errorLayout.setOnClickListener {
            errorLayout.visibility = View.GONE
        }
    }

    final override fun showPickTimeDialog() {
        // hide the error dialog
        errorLayout.visibility = View.GONE
    }

    /**
     * The bold span runs from the end of firstLine to the end of message, so it covers only the
     * newline and statusDetail. With a 20-char firstLine and detail "Opens 5pm", it spans 20..30.
     * With no detail the span has zero length.
     */
    private fun buildClosedMessage(loggedIn: Boolean): SpannableStringBuilder {
        val firstLine = if (loggedIn) {
            getString(R.string.restaurant_is_closed_string)
        } else {
            getString(R.string.restaurant_closed_string)
        }
        var message = firstLine
        // TextUtils.isEmpty treats a null restaurant or statusDetail as empty, so no "null" text
        // is appended.
        if (!TextUtils.isEmpty(restaurant?.statusDetail)) {
            message += "\n" + restaurant?.statusDetail
        }
        val spannableMessage = SpannableStringBuilder(message)
        spannableMessage.setSpan(
            StyleSpan(Typeface.BOLD),
            firstLine.length,
            message.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableMessage
    }

    protected fun showAsapTimeChanged(newASAPTime: String) {
        errorLayout.visibility = View.VISIBLE
        errorText.text = buildAsapMessage(newASAPTime)

        errorLayout.setOnClickListener {
            errorLayout.visibility = View.GONE
        }
    }

    /**
     * The bold span starts at the joining space: a 15-char format string plus "12:30" bolds
     * 15..21.
     */
    private fun buildAsapMessage(newTime: String): SpannableStringBuilder {
        val timeFormatString = getString(R.string.asap_time_changed)
        val message = "$timeFormatString $newTime"
        val spannableMessage = SpannableStringBuilder(message)
        spannableMessage.setSpan(
            StyleSpan(Typeface.BOLD),
            timeFormatString.length,
            message.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableMessage
    }

    protected fun showErrorToast(errorMessage: String) {
        Toast.makeText(this, "Error: $errorMessage", Toast.LENGTH_SHORT).show()
    }

    protected fun openOrderConfirmation(orderId: Int) {
        // The saved basket is cleared before the confirmation screen starts.
        AppSession.saveBasket(this, null)
        OrderConfirmationActivity.start(this, orderId, true, 128)
    }

    /** Hides the error banner before a new request. */
    protected fun clearErrors() {
        errorLayout.visibility = View.GONE
    }
}
