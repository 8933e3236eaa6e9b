/*
 * Collects a password reset code typed across four text inputs and passes the joined code to the
 * host activity through PasswordRecoveryCallback. Fragment arguments supply the email used in a
 * hint, whether that hint starts visible, and whether all four inputs start in an error state.
 * Each input's watcher clears errors, re-checks whether the next button may be enabled, and, for
 * the first three inputs, moves focus on once the input holds exactly one character. The hint
 * hides itself after a delay or on tap, and a resend swaps it to resend wording. The listener is
 * set in onAttach, and the views must be bound by bindViews before onViewCreated's body reads
 * them, since they are lateinit.
 */
package com.jalnetro.jalnetro.user.password.view

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.google.android.material.textfield.TextInputLayout
import com.jalnetro.jalnetro.BaseFragment
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.user.password.PasswordRecoveryCallback
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.SimpleTextWatcher

class PasswordRecoveryCodeFragment : BaseFragment() {

    /**
     * Private helpers that take the fragment explicitly; as companion members they can read the
     * fragment's private fields.
     */
    companion object {
        private fun getResetCodeDescription(fragment: PasswordRecoveryCodeFragment): TextView {
            return fragment.resetCodeDescription
        }

        private fun showResetCodeDescription(fragment: PasswordRecoveryCodeFragment, description: String) {
            fragment.updateResetCodeDescription(true, description)
        }

        private fun getListener(fragment: PasswordRecoveryCodeFragment): PasswordRecoveryCallback {
            return fragment.listener
        }

        private fun getResetCodeFirstTextInput(fragment: PasswordRecoveryCodeFragment): TextInputLayout {
            return fragment.resetCodeFirstTextInput
        }

        private fun getResetCodeSecondTextInput(fragment: PasswordRecoveryCodeFragment): TextInputLayout {
            return fragment.resetCodeSecondTextInput
        }

        private fun getResetCodeThirdTextInput(fragment: PasswordRecoveryCodeFragment): TextInputLayout {
            return fragment.resetCodeThirdTextInput
        }

        private fun getResetCodeFourthTextInput(fragment: PasswordRecoveryCodeFragment): TextInputLayout {
            return fragment.resetCodeFourthTextInput
        }

        private fun getEmail(fragment: PasswordRecoveryCodeFragment): String? {
            return fragment.email
        }

        /**
         * Joins the inputs in field order, so "1","2","3","4" gives "1234"; an empty input adds
         * nothing, so "1","","3","4" would give "134".
         */
        private fun getEnteredCode(fragment: PasswordRecoveryCodeFragment): String {
            return getResetCodeFirstTextInput(fragment).editText!!.text.toString() +
                    getResetCodeSecondTextInput(fragment).editText!!.text.toString() +
                    getResetCodeThirdTextInput(fragment).editText!!.text.toString() +
                    getResetCodeFourthTextInput(fragment).editText!!.text.toString()

        }

        /**
         * Undoes the error state that show_error_key sets in onViewCreated, and runs on any edit
         * to any of the four inputs.
         */
        private fun clearErrors(fragment: PasswordRecoveryCodeFragment) {
            getResetCodeFirstTextInput(fragment).error = null
            getResetCodeSecondTextInput(fragment).error = null
            getResetCodeThirdTextInput(fragment).error = null
            getResetCodeFourthTextInput(fragment).error = null
            fragment.errorMessageTextView.visibility = View.GONE
        }

        private fun refreshNextButtonState(fragment: PasswordRecoveryCodeFragment) {
            fragment.updateNextButtonState()
        }

        private fun buildResendDescription(fragment: PasswordRecoveryCodeFragment, email: String?): String {
            val template = fragment.getString(R.string.resend_reset_code_description)
            return String.format(template, email)
        }
    }

    private lateinit var listener: PasswordRecoveryCallback
    private lateinit var backIconImageView: ImageView
    private lateinit var nextButton: Button
    private lateinit var resendCodeTextView: TextView
    private lateinit var errorMessageTextView: TextView
    private lateinit var resetCodeDescription: TextView
    private lateinit var resetCodeFirstTextInput: TextInputLayout
    private lateinit var resetCodeSecondTextInput: TextInputLayout
    private lateinit var resetCodeThirdTextInput: TextInputLayout
    private lateinit var resetCodeFourthTextInput: TextInputLayout
    /**
     * Stays null when there are no arguments or the email_key entry is absent.
     */
    private var email: String? = null

    // How long the reset code hint stays visible before it is hidden again
    private val hideDelayMillis = 10000L

    override fun getLayoutId(): Int {
        return R.layout.fragment_forgot_password_code
    }

    override fun bindViews(view: View) {
        nextButton = view.findViewById(R.id.nextButton)
        backIconImageView = view.findViewById(R.id.backIconImageView)
        resendCodeTextView = view.findViewById(R.id.resendCodeTextView)
        errorMessageTextView = view.findViewById(R.id.errorMessageTextView)
        resetCodeDescription = view.findViewById(R.id.resetCodeDescription)
        resetCodeFirstTextInput = view.findViewById(R.id.resetCodeFirstTextInput)
        resetCodeSecondTextInput = view.findViewById(R.id.resetCodeSecondTextInput)
        resetCodeThirdTextInput = view.findViewById(R.id.resetCodeThirdTextInput)
        resetCodeFourthTextInput = view.findViewById(R.id.resetCodeFourthTextInput)
    }

    override fun setupViews(view: View) {

    }

    /**
     * Fails at attach time if the host does not implement the callback, rather than later on the
     * first click.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PasswordRecoveryCallback) {
            listener = context
        } else {
            throw RuntimeException("${context!!} must implement PasswordRecoveryListener")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stays true only when there are no arguments at all; with arguments but no show_hint_key
        // entry, getBoolean returns false and the hint is hidden.
        var showResetCodeDescription = true

        arguments?.let {
            email = it.getString("email_key")
            showResetCodeDescription = it.getBoolean("show_hint_key")

            if (it.getBoolean("show_error_key")) {
                // A blank error string puts each layout into its error state, while the visible
                // message comes from errorMessageTextView.
                resetCodeFirstTextInput.error = " "
                resetCodeSecondTextInput.error = " "
                resetCodeThirdTextInput.error = " "
                resetCodeFourthTextInput.error = " "
                errorMessageTextView.visibility = View.VISIBLE
            }
        }

        // Sets the starting enabled state and colour from whatever text the inputs already hold.
        updateNextButtonState()

        val description = String.format(getString(R.string.reset_code_description), email)
        updateResetCodeDescription(showResetCodeDescription, description)
    }

    override fun setListeners(view: View) {
        backIconImageView.setOnClickListener {
            activity?.onBackPressed()
        }

        // Tapping the hint dismisses it before its timed hide.
        getResetCodeDescription(this).setOnClickListener {
            getResetCodeDescription(this).visibility = View.GONE
        }

        nextButton.setOnClickListener {
            // The button is only enabled when all four fields are filled.
            getListener(this).onCodeEntered(getEnteredCode(this))
        }

        // Each filled digit moves focus to the next input
        resetCodeFirstTextInput.editText!!.addTextChangedListener(object : SimpleTextWatcher() {
            // Focus moves only when the length is exactly one, so clearing the input or typing a
            // second character into it leaves focus in place.
            override fun afterTextChanged(s: Editable) {
                clearErrors(this@PasswordRecoveryCodeFragment)
                refreshNextButtonState(this@PasswordRecoveryCodeFragment)

                if (getResetCodeFirstTextInput(this@PasswordRecoveryCodeFragment).editText!!.text.length == 1) {
                    getResetCodeSecondTextInput(this@PasswordRecoveryCodeFragment).requestFocus()
                }
            }
        })

        resetCodeSecondTextInput.editText!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                clearErrors(this@PasswordRecoveryCodeFragment)
                refreshNextButtonState(this@PasswordRecoveryCodeFragment)

                if (getResetCodeSecondTextInput(this@PasswordRecoveryCodeFragment).editText!!.text.length == 1) {
                    getResetCodeThirdTextInput(this@PasswordRecoveryCodeFragment).requestFocus()
                }
            }
        })

        resetCodeThirdTextInput.editText!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                clearErrors(this@PasswordRecoveryCodeFragment)
                refreshNextButtonState(this@PasswordRecoveryCodeFragment)

                if (getResetCodeThirdTextInput(this@PasswordRecoveryCodeFragment).editText!!.text.length == 1) {
                    getResetCodeFourthTextInput(this@PasswordRecoveryCodeFragment).requestFocus()
                }
            }
        })

        // The last input has no input after it, so its watcher only clears errors and refreshes
        // the button.
        resetCodeFourthTextInput.editText!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                clearErrors(this@PasswordRecoveryCodeFragment)
                refreshNextButtonState(this@PasswordRecoveryCodeFragment)
            }
        })

        // Asks the host to resend, then shows the hint again with resend wording and starts a
        // fresh ten second hide.
        resendCodeTextView.setOnClickListener {
            // After a resend the hint switches to the resend wording for the same email.
            getListener(this@PasswordRecoveryCodeFragment).onResendCode()
            showResetCodeDescription(this@PasswordRecoveryCodeFragment, buildResendDescription(this@PasswordRecoveryCodeFragment, getEmail(this@PasswordRecoveryCodeFragment)))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The button is enabled only when every one of the four inputs is non-empty; one empty input
     * disables it.
     */
    private fun updateNextButtonState() {
        if (resetCodeFirstTextInput.editText!!.text.toString().isNotEmpty()
                && resetCodeSecondTextInput.editText!!.text.toString().isNotEmpty()
                && resetCodeThirdTextInput.editText!!.text.toString().isNotEmpty()
                && resetCodeFourthTextInput.editText!!.text.toString().isNotEmpty()) {
            enableNextButton()
        } else {
            disableNextButton()
        }
    }

    /**
     * Enabled state uses the session primary colour at full opacity; the colour is skipped when
     * the fragment has no context.
     */
    private fun enableNextButton() {
        nextButton.isEnabled = true
        context?.run {
            nextButton.setBackgroundColor(AppSession.getPrimaryColor(this))
        }
    }

    private fun disableNextButton() {
        nextButton.isEnabled = false
        context?.run {
            // Alpha 80 out of 255 leaves about 31% opacity, which gives the disabled look.
            nextButton.setBackgroundColor(ColorUtils.setAlphaComponent(AppSession.getPrimaryColor(this), 80))
        }
    }

    /**
     * Every visible call posts a new hide, and earlier posted hides are not removed. For example,
     * if the hint is shown at 0 s and a resend shows it again at 8 s, the first hide still fires
     * at 10 s, so the resend hint disappears after 2 s.
     */
    private fun updateResetCodeDescription(isVisible: Boolean, description: String) {
        if (isVisible) {
            resetCodeDescription.visibility = View.VISIBLE
            resetCodeDescription.text = description

            // The no-argument Handler is bound to the calling thread's looper, so the hide runs on
            // the main thread.
            Handler().postDelayed({
                getResetCodeDescription(this).visibility = View.GONE
            }, hideDelayMillis)
        } else {
            resetCodeDescription.visibility = View.GONE
        }
    }

    /**
     * Reports the screen to both trackers; the cast throws ClassCastException if the host activity
     * is not a PasswordRecoveryActivity.
     */
    override fun trackScreen() {
        AnalyticsManager.getInstance().trackScreen("Password recovery code screen")
        activity?.run {
            (this as PasswordRecoveryActivity).let {
                FirebaseTracker.getInstance().trackScreen(it, "Password recovery code screen")
            }
        }
    }
}
