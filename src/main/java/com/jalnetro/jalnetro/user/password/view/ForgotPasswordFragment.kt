/*
 * Collects a new password and its repetition for password recovery and passes both to the host
 * through PasswordRecoveryCallback. onAttach captures the host as the listener, bindViews fills
 * the lateinit views, and the text watchers keep the create button enabled only while both fields
 * are non-empty. Each edit of the first field resets the rule hints to their normal colour and
 * shows them only while PasswordRules rejects the text. A tap checks the rules first, then
 * equality, and reports each failure on a different view.
 */
package com.jalnetro.jalnetro.user.password.view

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.google.android.material.textfield.TextInputLayout
import com.jalnetro.jalnetro.BaseFragment
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.validation.PasswordRules
import com.jalnetro.jalnetro.user.password.PasswordRecoveryCallback
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.SimpleTextWatcher

class ForgotPasswordFragment : BaseFragment() {

    private lateinit var createButton: Button
    private lateinit var newPasswordTextInput: TextInputLayout
    private lateinit var newPasswordRepeatedTextInput: TextInputLayout
    private lateinit var backIcon: ImageView
    private lateinit var passwordHintLayout: LinearLayout
    private lateinit var passwordHintTitle: TextView
    private lateinit var passwordHintFirstRule: TextView
    private lateinit var passwordHintSecondRule: TextView

    /**
     * Assigned in onAttach; the create button's click handler forwards the entered passwords to
     * it.
     */
    private lateinit var listener: PasswordRecoveryCallback

    override fun getLayoutId(): Int = R.layout.fragment_forgot_password


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Applies the enabled or dimmed state for whatever text the fields hold when the view is
        // created, e.g. disabled when both are empty.
        updateCreateButtonState()
    }

    override fun bindViews(view: View) {
        backIcon = view.findViewById(R.id.backIconImageView)
        newPasswordTextInput = view.findViewById(R.id.passwordTextInput)
        newPasswordRepeatedTextInput = view.findViewById(R.id.repeatPasswordTextInput)
        createButton = view.findViewById(R.id.createButton)
        passwordHintLayout = view.findViewById(R.id.passwordHintLayout)
        passwordHintTitle = view.findViewById(R.id.passwordHintTitle)
        passwordHintFirstRule = view.findViewById(R.id.passwordHintFirstRule)
        passwordHintSecondRule = view.findViewById(R.id.passwordHintSecondRule)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the callback fails here with a RuntimeException.
        if (context is PasswordRecoveryCallback) {
            listener = context
        } else {
            throw RuntimeException(context!!.toString()
                    + " must implement PasswordRecoveryListener")
        }
    }

    override fun setListeners(view: View) {
        backIcon.setOnClickListener {
            activity?.onBackPressed()
        }

        createButton.setOnClickListener {
            // The rule check comes before the match check, so an invalid password with a
            // mismatched repeat only turns the hints red and shows no mismatch error.
            if (PasswordRules.isValidPassword(getNewPasswordText())) {
                if (TextUtils.equals(getNewPasswordText(), getRepeatedPasswordText())) {
                    // The two strings are equal at this point, yet both are passed to the
                    // callback.
                    listener.onPasswordsEntered(getNewPasswordText(), getRepeatedPasswordText())
                } else {
                    // The mismatch error stays until the repeat field is edited again.
                    newPasswordRepeatedTextInput.error = getString(R.string.password_do_not_match)
                }
            } else {
                context?.let {
                    // Turns the rule hints to the error colour; the next edit of the first field
                    // restores them through resetHintColor.
                    setHintTextColor(ContextCompat.getColor(it, R.color.colorError))
                }
            }
        }

        newPasswordTextInput.editText!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {

                updateCreateButtonState()

                // Resetting on every edit means the red state from a failed tap lasts only until
                // the user types.
                resetHintColor()

                if (PasswordRules.isValidPassword(getNewPasswordText())) {
                    // INVISIBLE hides the hints but keeps their space, so the views below do not
                    // shift as the password becomes valid or invalid.
                    setHintVisibility(View.INVISIBLE)
                } else {
                    setHintVisibility(View.VISIBLE)
                }
            }
        })

        newPasswordRepeatedTextInput.editText!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                // Editing the repeat field updates the button and clears the mismatch error; edits
                // to the first field do not clear it.
                updateCreateButtonState()
                newPasswordRepeatedTextInput.error = null
            }
        })
    }

    override fun setupViews(view: View) {
    }

    override fun trackScreen() {
        AnalyticsManager.getInstance().trackScreen("Password recovery screen")
        // The cast requires the host to be a PasswordRecoveryActivity, otherwise it throws
        // ClassCastException.
        activity?.let { FirebaseTracker.getInstance().trackScreen(it as PasswordRecoveryActivity, "Password recovery screen") }
    }

    private fun updateCreateButtonState() {
        // Both fields must be non-empty, and the rules are checked only on tap. Example: "abc"
        // with an empty repeat keeps the button disabled.
        if (getNewPasswordText().isNotEmpty() && getRepeatedPasswordText().isNotEmpty()) {
            enableCreateButton()
        } else {
            disableCreateButton()
        }
    }

    private fun enableCreateButton() {
        createButton.isEnabled = true
        context?.let {
            createButton.setBackgroundColor(AppSession.getPrimaryColor(it))
        }
    }

    private fun disableCreateButton() {
        // Disabling leaves any error already shown on the fields in place.
        createButton.isEnabled = false
        context?.let {
            // Dimmed primary color for the disabled state
            createButton.setBackgroundColor(ColorUtils.setAlphaComponent(AppSession.getPrimaryColor(it), 80))
        }
    }

    /**
     * Applies one colour to the title and both rule lines, so the three always change together.
     */
    private fun setHintTextColor(color: Int) {
        passwordHintTitle.setTextColor(color)
        passwordHintFirstRule.setTextColor(color)
        passwordHintSecondRule.setTextColor(color)
    }

    private fun setHintVisibility(visibility: Int) {
        passwordHintLayout.visibility = visibility
    }

    /**
     * Restores darkTextColor; this is skipped while no context is available.
     */
    private fun resetHintColor() {
        context?.let {
            setHintTextColor(ContextCompat.getColor(it, R.color.darkTextColor))
        }
    }

    /**
     * Raw text without trimming, so spaces count toward emptiness and toward the rule check.
     */
    private fun getNewPasswordText(): String = newPasswordTextInput.editText!!.text.toString()

    private fun getRepeatedPasswordText(): String = newPasswordRepeatedTextInput.editText!!.text.toString()

}
