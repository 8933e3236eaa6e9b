/*
 * Registration step where the user enters a password and hands it to the hosting screen. The host
 * must implement RegistrationView, and the views found in bindViews must be bound before
 * setListeners and onViewCreated use them. Each text change enables or disables the create button
 * and shows or hides the rules hint. A tap on create either passes the text on through
 * onPasswordEntered or turns the hint to the error color. A password to prefill may arrive in the
 * arguments.
 */
package com.jalnetro.jalnetro.user.registration.view

import android.content.Context
import android.os.Bundle
import android.text.Editable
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
import com.jalnetro.jalnetro.user.registration.RegistrationView
import com.jalnetro.jalnetro.user.registration.view.activity.RegistrationActivity
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.SimpleTextWatcher

class PasswordFragment : BaseFragment() {

    private lateinit var listener: RegistrationView

    private lateinit var backIcon: ImageView
    private lateinit var passwordTextInput: TextInputLayout
    private lateinit var createButton: Button

    private lateinit var passwordHintLayout: LinearLayout
    private lateinit var passwordHintTitle: TextView
    private lateinit var passwordHintFirstRule: TextView
    private lateinit var passwordHintSecondRule: TextView

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The listener is assigned here, so a host that does not implement RegistrationView makes
        // attaching fail at once rather than at the first tap.
        if (context is RegistrationView) {
            listener = context
        } else {
            throw RuntimeException("$context must implement RegistrationListener")
        }
    }

    override fun bindViews(view: View) {
        backIcon = view.findViewById(R.id.backIconImageView)
        passwordTextInput = view.findViewById(R.id.passwordTextInput)
        createButton = view.findViewById(R.id.createButton)
        passwordHintLayout = view.findViewById(R.id.passwordHintLayout)
        passwordHintTitle = view.findViewById(R.id.passwordHintTitle)
        passwordHintFirstRule = view.findViewById(R.id.passwordHintFirstRule)
        passwordHintSecondRule = view.findViewById(R.id.passwordHintSecondRule)
    }

    override fun setListeners(view: View) {
        backIcon.setOnClickListener {
            activity?.onBackPressed()
        }

        // The button is enabled for any non-empty text, so this is where PasswordRules is actually
        // checked; an invalid password is never passed on and only recolors the hint.
        createButton.setOnClickListener {
            if (isPasswordValid) {
                listener.onPasswordEntered(passwordText)
            } else {
                context?.let {
                    setHintColor(ContextCompat.getColor(it, R.color.colorError))
                }
            }
        }

        passwordTextInput.editText!!.addTextChangedListener(object : SimpleTextWatcher() {
            // Every edit restores the dark hint color, so the error color from a failed tap lasts
            // only until the next change.
            override fun afterTextChanged(editable: Editable) {
                updateButtonState()
                resetHintColor()

                // The rules hint is only needed while the password does not satisfy them
                if (isPasswordValid) {
                    // INVISIBLE rather than GONE keeps the hint's space, so the views around it do
                    // not shift as the password becomes valid.
                    passwordHintLayout.visibility = View.INVISIBLE
                } else {
                    passwordHintLayout.visibility = View.VISIBLE
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only a non-empty stored string is copied into the field; a missing bundle, missing key
        // or empty value leaves it blank.
        val password = if (arguments != null) arguments?.getString(PASSWORD_KEY) else null
        if (!password.isNullOrEmpty()) {
            passwordTextInput.editText!!.setText(password)
        }

        // Runs after any prefill so the button matches the field, disabled when it is still empty.
        updateButtonState()
    }

    private val passwordText: String
        get() = passwordTextInput.editText!!.text.toString()

    private fun resetHintColor() {
        context?.let {
            setHintColor(ContextCompat.getColor(it, R.color.darkTextColor))
        }
    }

    private fun setHintColor(color: Int) {
        passwordHintTitle.setTextColor(color)
        passwordHintFirstRule.setTextColor(color)
        passwordHintSecondRule.setTextColor(color)
    }

    private fun updateButtonState() {
        // Enabling depends only on non-emptiness, not on validity.
        if (passwordText.isNotEmpty()) {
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
        // The alpha of 80 out of 255 leaves the primary color at about 31% opacity.
        createButton.isEnabled = false
        context?.let {
            // Faded primary color for the disabled state
            createButton.setBackgroundColor(ColorUtils.setAlphaComponent(AppSession.getPrimaryColor(it), 80))
        }
    }

    private val isPasswordValid: Boolean
        get() = PasswordRules.isValidPassword(passwordText)

    override fun trackScreen() {
        AnalyticsManager.getInstance().trackScreen("Registration password screen")
        activity?.let {
            val tracker = FirebaseTracker.getInstance()
            // The cast requires the host activity to be a RegistrationActivity; any other host
            // throws ClassCastException here.
            tracker.trackScreen(it as RegistrationActivity, "Registration password screen")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_registration_password
    }

    override fun setupViews(view: View) {

    }

    companion object {
        /**
         * Argument key for a password to prefill, read in onViewCreated.
         */
        private const val PASSWORD_KEY = "password_key"
    }
}
