/*
 * Collects an email address during registration, either typed in or obtained through a Facebook
 * login, and hands the result to the host activity through RegistrationView. Text edits drive
 * updateNextButton, which enables the next button only for non-empty input, and pressing next runs
 * validateEmail before calling onEmailEntered. The Facebook path needs the CallbackManager created
 * in onViewCreated, because onActivityResult forwards results to it. The CallbackManager then
 * dispatches them to FacebookLoginCallback, which passes the access token on.
 */
package com.jalnetro.jalnetro.user.registration.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.material.textfield.TextInputLayout
import com.jalnetro.jalnetro.BaseFragment
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.user.registration.view.activity.RegistrationActivity
import com.jalnetro.jalnetro.user.registration.RegistrationView
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.SimpleTextWatcher

class EmailFragment : BaseFragment() {

    companion object {
        /**
         * Argument key for an email that pre-fills the field; when it is absent or empty, the
         * field starts blank.
         */
        private const val EMAIL_KEY = "email_key"
    }

    /**
     * Facebook read permission requested on login, and checked against the granted permissions
     * before the token is passed on.
     */
    private val emailPermission = "email"

    private lateinit var listener: RegistrationView
    private lateinit var closeIcon: ImageView
    private lateinit var emailTextInput: TextInputLayout
    private lateinit var nextButton: Button
    private lateinit var fbLogInButton: Button
    private lateinit var logInButton: TextView
    /**
     * Created in onViewCreated; onActivityResult relies on it being initialised before any
     * Facebook result arrives.
     */
    private lateinit var callbackManager: CallbackManager

    override fun getLayoutId() = R.layout.fragment_registration_email

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Relies on emailTextInput being bound before this runs; a pre-filled email makes the
        // updateNextButton call below enable the button.
        val email = arguments?.getString(EMAIL_KEY)
        if (!email.isNullOrEmpty()) {
            emailTextInput.editText!!.setText(email)
        }

        updateNextButton()

        // The callback is registered on the shared LoginManager instance against this fragment's
        // own CallbackManager, so FacebookLoginCallback only sees results routed through
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create()
        fbLogInButton.setOnClickListener(FacebookLoginClickListener(this))
        LoginManager.getInstance().registerCallback(callbackManager, FacebookLoginCallback(this))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement RegistrationView; any other host fails at attach time
        // with a RuntimeException.
        if (context is RegistrationView) {
            listener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement RegistrationListener")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to the Facebook SDK first, so it can dispatch login outcomes to
        // FacebookLoginCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun bindViews(view: View) {
        closeIcon = view.findViewById(R.id.closeIconImageView)
        emailTextInput = view.findViewById(R.id.emailTextInput)
        nextButton = view.findViewById(R.id.nextButton)
        fbLogInButton = view.findViewById(R.id.fbButton)
        logInButton = view.findViewById(R.id.logInTextView)
    }

    override fun setListeners(view: View) {
        closeIcon.setOnClickListener {
            activity?.onBackPressed()
        }

        logInButton.setOnClickListener {
            // Hands control back to the host with result code 9 instead of continuing
            // registration.
            listener.finishWithResult(9)
        }

        nextButton.setOnClickListener {
            // Validation runs only on click; an invalid address shows an error and never reaches
            // the listener.
            if (validateEmail())
                listener.onEmailEntered(readEmail())
        }

        emailTextInput.editText!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                // Any edit clears an earlier validation error and re-checks whether the button may
                // be enabled.
                emailTextInput.error = null
                updateNextButton()
            }
        })
    }

    override fun setupViews(view: View) {
    }

    // An empty field counts as valid here; the next button stays disabled while it is empty
    private fun validateEmail(): Boolean {
        with(readEmail()) {
            val match = Patterns.EMAIL_ADDRESS.matcher(this)
            val valid = TextUtils.isEmpty(this) || match.matches()
            if (valid) {
                emailTextInput.error = null
            } else {
                emailTextInput.error = getString(R.string.email_is_not_valid)
            }
            return valid
        }
    }

    private fun readEmail(): String {
        return emailTextInput.editText!!.text.toString()
    }

    private fun updateNextButton() {
        if (readEmail().isNotEmpty()) {
            enableNextButton()
        } else {
            disableNextButton()
        }
    }

    private fun enableNextButton() {
        nextButton.isEnabled = true
        context?.let {
            nextButton.setBackgroundColor(AppSession.getPrimaryColor(it))
        }
    }

    private fun disableNextButton() {
        nextButton.isEnabled = false
        context?.let {
            val primaryColor = AppSession.getPrimaryColor(it)
            // Alpha 80 out of 255 draws the primary color at roughly 31 percent opacity to mark
            // the button disabled; the error is cleared as well, but only when a context is
            // available.
            nextButton.setBackgroundColor(androidx.core.graphics.ColorUtils.setAlphaComponent(primaryColor, 80))
            emailTextInput.error = null
        }
    }

    override fun trackScreen() {
        AnalyticsManager.getInstance().trackScreen("Registration email screen")
        activity?.let {
            // The cast requires the host activity to be a RegistrationActivity.
            FirebaseTracker.getInstance().trackScreen(it as RegistrationActivity, "Registration email screen")
        }
    }

    private class FacebookLoginClickListener(private val fragment: EmailFragment) :
        View.OnClickListener {

        override fun onClick(v: View?) {
            // Passing the fragment makes the login result arrive at this fragment's
            // onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(
                fragment,
                listOf(fragment.emailPermission))
        }
    }

    private class FacebookLoginCallback(private val fragment: EmailFragment) : FacebookCallback<LoginResult> {

        override fun onSuccess(loginResult: LoginResult) {
            with(loginResult) {
                // The token is forwarded only if email was among the permissions granted in this
                // login; if the user declined it, nothing happens.
                for (p in recentlyGrantedPermissions) {
                    if (p == fragment.emailPermission) {
                        fragment.listener.onFacebookToken(accessToken.token)
                    }
                }
            }
        }

        override fun onCancel() {
            // Cancel and error are only logged, leaving the screen unchanged.
            Log.d("Error", "FB Login cancel")
        }

        override fun onError(exception: FacebookException) {
            Log.d("Error", "FB Login error")
        }

    }

}
