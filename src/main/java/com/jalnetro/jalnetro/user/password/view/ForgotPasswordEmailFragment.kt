/*
 * Collects an email address for password recovery, optionally prefilled from the fragment
 * arguments, and hands it to the host through PasswordRecoveryCallback. onAttach captures the host
 * as the listener and bindViews fills the lateinit views. Every edit re-runs
 * updateNextButtonState, so the next button is enabled and coloured only while the field is
 * non-empty. A tap then validates the address before forwarding it.
 */
package com.jalnetro.jalnetro.user.password.view

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.util.Patterns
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

class ForgotPasswordEmailFragment : BaseFragment() {

    /**
     * Set in onAttach from the host context; the click handlers below call it, so they rely on
     * onAttach having run first.
     */
    private lateinit var listener: PasswordRecoveryCallback

    private lateinit var nextButton: Button
    private lateinit var emailTextInput: TextInputLayout
    private lateinit var backIcon: ImageView
    private lateinit var createAccountTextView: TextView

    override fun getLayoutId(): Int = R.layout.fragment_forgot_password_email

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the value stored by newInstance; this is null when there are no arguments or no
        // stored value.
        val email = arguments?.getString(EMAIL_KEY)

        // A null or empty value leaves the field as the layout defines it; emailTextInput is
        // lateinit, so bindViews must already have filled it.
        if (!email.isNullOrEmpty()) {
            emailTextInput.editText!!.setText(email)
        }

        // Sets the button state for the current text, e.g. enabled when an address was prefilled
        // and disabled for an empty field.
        updateNextButtonState()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the callback fails here with a RuntimeException instead
        // of failing later on the first tap.
        if (context is PasswordRecoveryCallback) {
            listener = context
        } else {
            throw RuntimeException(context!!.toString()
                    + " must implement PasswordRecoveryListener")
        }
    }

    override fun bindViews(view: View) {
        nextButton = view.findViewById(R.id.nextButton)
        emailTextInput = view.findViewById(R.id.emailTextInput)
        backIcon = view.findViewById(R.id.backIconImageView)
        createAccountTextView = view.findViewById(R.id.createAccountTextView)
    }

    override fun setListeners(view: View) {
        backIcon.setOnClickListener { activity?.onBackPressed() }

        nextButton.setOnClickListener {
            // Invalid input shows the error on the field and is not forwarded; only an address
            // that passes reaches onEmailEntered.
            if (validateEmail()) listener.onEmailEntered(getEmail())
        }

        emailTextInput.editText!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                // Clears any earlier validation error as soon as the user edits, then re-evaluates
                // whether the button is enabled.
                emailTextInput.error = null
                updateNextButtonState()
            }
        })

        createAccountTextView.setOnClickListener { listener.onCreateAccount() }
    }

    override fun setupViews(view: View) {
    }

    override fun trackScreen() {
        AnalyticsManager.getInstance().trackScreen("Password recovery email screen")
        // The cast requires the host to be a PasswordRecoveryActivity, otherwise it throws
        // ClassCastException; nothing is tracked while there is no activity.
        activity?.let { FirebaseTracker.getInstance().trackScreen(it as PasswordRecoveryActivity, "Password recovery email screen") }
    }

    private fun validateEmail(): Boolean {
        val email = getEmail()
        // An empty string counts as valid here, but the button is disabled while the field is
        // empty. Example: "user" fails the pattern and sets the error.
        val isValid = (TextUtils.isEmpty(email) || Patterns.EMAIL_ADDRESS.matcher(email).matches())

        if (isValid) {
            emailTextInput.error = null
        } else {
            emailTextInput.error = getString(R.string.email_is_not_valid)
        }

        return isValid
    }

    private fun updateNextButtonState() {
        // Only emptiness matters here, and the format is checked on tap; a single space counts as
        // non-empty and enables the button.
        if (getEmail().isNotEmpty()) {
            enableNextButton()
        } else {
            disableNextButton()
        }
    }

    private fun enableNextButton() {
        nextButton.isEnabled = true
        // The colour change is skipped while detached, but isEnabled above is still updated.
        context?.let {
            nextButton.setBackgroundColor(AppSession.getPrimaryColor(it))
        }
    }

    private fun disableNextButton() {
        nextButton.isEnabled = false
        context?.let {
            // Dimmed primary color for the disabled state
            nextButton.setBackgroundColor(ColorUtils.setAlphaComponent(AppSession.getPrimaryColor(it), 80))
            // Clears any error when the field becomes empty, e.g. after deleting an invalid
            // address; this happens only while a context is available.
            emailTextInput.error = null
        }
    }

    /**
     * The non-null assertion relies on the TextInputLayout holding an EditText; the raw text is
     * returned without trimming.
     */
    private fun getEmail(): String = emailTextInput.editText!!.text.toString()

    companion object {

        private const val EMAIL_KEY = "email_key"

        // Stores the email under EMAIL_KEY even when it is null; onViewCreated treats null and
        // empty alike.
        fun newInstance(email: String?): ForgotPasswordEmailFragment {
            val fragment = ForgotPasswordEmailFragment()
            val bundle = Bundle()
            bundle.putString(EMAIL_KEY, email)
            fragment.arguments = bundle
            return fragment
        }
    }
}
