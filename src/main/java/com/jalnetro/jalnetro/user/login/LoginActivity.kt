/*
 * Runs the login screen, where a user signs in with email and password or with Facebook, and
 * returns the resulting account to the calling activity. Both login paths fill a request model and
 * call a LoginViewModel method with a listener from createLoginCallback. A success saves the
 * profile to SessionPrefs and finishes with RESULT_OK and the account under "user_key". Error code
 * 1005 marks the fields as wrong credentials, 1007 opens registration, and any other code opens
 * the error screen. Results from password recovery (request 37) and request 145 can also finish
 * this screen with an account.
 */
package com.jalnetro.jalnetro.user.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.ViewModelProviders
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.material.textfield.TextInputLayout
import com.jalnetro.jalnetro.BaseActivity
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.error.ErrorScreenActivity
import com.jalnetro.jalnetro.user.login.model.FacebookLoginModel
import com.jalnetro.jalnetro.user.login.model.LoginModel
import com.jalnetro.jalnetro.user.password.view.PasswordRecoveryActivity
import com.jalnetro.jalnetro.user.registration.view.activity.RegistrationActivity
import com.jalnetro.jalnetro.util.AppSession.SessionPrefs
import com.jalnetro.jalnetro.util.SimpleTextWatcher
import org.json.JSONException
import org.json.JSONObject

class LoginActivity : BaseActivity() {

    companion object {

        /**
         * Request code 131 is the only code that shows the promo-code label; the same code is
         * later passed to startActivityForResult, so the caller gets its result back under that
         * code.
         */
        fun start(activity: Activity, countryCode: String, requestCode: Int) {
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("country_code_key", countryCode)
            intent.putExtra("show_promo_code_key", requestCode == 131)
            activity.startActivityForResult(intent, requestCode)
            activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.stay)
        }

        /**
         * Sends one "Log in" event with the same bundle to both trackers, labelled "Facebook" or
         * "Old fashioned" depending on the flag.
         */
        private fun logLoginEvent(isFacebookLogin: Boolean) {

            var provider = "Old fashioned"
            if (isFacebookLogin) {
                provider = "Facebook"
            }

            val eventBundle = Bundle()

            try {
                val extras = JSONObject()
                extras.put("Label",provider)
                eventBundle.putString("Label", provider)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            AnalyticsManager.getInstance().logEventWithBundle("Log in", eventBundle)
            FirebaseTracker.getInstance().logEvent("Log in",eventBundle)
        }
    }

    /**
     * Both request models are reused across attempts and changed in place, so each attempt
     * overwrites the previous one's fields.
     */
    private val loginRequest = LoginModel()
    private val facebookLoginRequest = FacebookLoginModel()

    /**
     * Picks between tab-style navigation and a modal with a close icon; it also picks which exit
     * animation onBackPressed uses.
     */
    private var navigationBarShown = false
    private lateinit var restaurantCountryCode: String

    private lateinit var viewModel: LoginViewModel
    private lateinit var callbackManager: CallbackManager
    private lateinit var logInToUsePromoCodeLabel: TextView
    private lateinit var progressBarLayout: LinearLayout
    private lateinit var createUserButton: TextView
    private lateinit var forgotPasswordTextView: TextView
    private lateinit var logInButton: Button
    private lateinit var fbLogInButton: Button
    private lateinit var closeIcon: ImageView
    private lateinit var emailTextInput: TextInputLayout
    private lateinit var userExistError: TextView
    private lateinit var passwordTextInput: TextInputLayout
    /**
     * Time in milliseconds before the user-exists banner hides itself.
     */
    private val DELAY_MILIS = 7000L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()

        // The callback manager is created before any Facebook login can start; onActivityResult
        // forwards every result to it.
        callbackManager = CallbackManager.Factory.create()

        // Both requests carry the family id from the stored session, read once at creation.
        loginRequest.familyId = SessionPrefs.getFamilyId(this)
        facebookLoginRequest.familyId = SessionPrefs.getFamilyId(this)

        restaurantCountryCode = intent.getStringExtra("country_code_key")

        val showPromoCode = intent.getBooleanExtra("show_promo_code_key", false)
        if (showPromoCode) {
            logInToUsePromoCodeLabel.visibility = View.VISIBLE
        } else {
            logInToUsePromoCodeLabel.visibility = View.GONE
        }

        // start() never puts this extra, so a launch through start() reads false here and shows
        // the close icon without the order navigation bar.
        navigationBarShown = intent.getBooleanExtra("navigation_bar_key", false)

        findViewById<LinearLayout>(R.id.orderNavigationLayout).visibility = if (navigationBarShown) View.VISIBLE else View.GONE
        closeIcon.visibility = if (navigationBarShown) View.INVISIBLE else View.VISIBLE

        // When a stored profile already has an email, registration is opened straight away with no
        // email override; the field text is still empty at this point.
        var loggedUser = SessionPrefs.loadProfile(this)
        if( loggedUser != null && !TextUtils.isEmpty(loggedUser!!.email) ){
            startRegistrationWithEmail(null)
        }

        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)

        // Sets the button's first state from the empty fields, so it starts disabled.
        updateLoginButtonState()


        fbLogInButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                LoginManager.getInstance().logInWithReadPermissions(this@LoginActivity, listOf("email"))
            }
        })

        // On success, provider and token are written to facebookLoginRequest before startLogin
        // sends it. Cancel and error are only logged, and no progress indicator is shown on this
        // path.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult>{
            override fun onSuccess(loginResult: LoginResult) {

                facebookLoginRequest.externalProvider = "Facebook"

                facebookLoginRequest.idToken =  loginResult.accessToken.token

                startLogin(loginResult.accessToken.token)
            }

            override fun onCancel() {
                Log.d("Error","FB Login cancel")
            }

            override fun onError(error: FacebookException) {
                Log.d("Error","FB Login error")
            }
        })

    }

    override fun setListeners() {

        createUserButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startRegistration()
            }
        })

        forgotPasswordTextView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The current field text goes to recovery under "email_address_key"; the reply
                // comes back to onActivityResult under request 37.
                loginRequest.email = getEmail()
                val recoveryIntent = Intent(this@LoginActivity, PasswordRecoveryActivity::class.java)
                recoveryIntent.putExtra("email_address_key", loginRequest.email)
                startActivityForResult(recoveryIntent, 37)
            }
        })

        logInButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                loginRequest.email = getEmail()
                loginRequest.password = getPassword()

                // The request is sent only when validateEmail passes. The callback gets no
                // provided email, so a success is logged as "Old fashioned", and on 1007
                // registration opens with null.
                if (validateEmail()) {
                    progressBarLayout.visibility = View.VISIBLE

                    LoginViewModel.loginWithEmail(this@LoginActivity, loginRequest, createLoginCallback())
                }
            }
        })

        closeIcon.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        })

        backView.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                finishToMenu()
            }
        })

        ordersView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finishToOrders()
            }
        })

        userExistError.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                userExistError.visibility=View.GONE
            }
        })

        // Any edit clears the shown errors and re-evaluates whether the login button may be
        // enabled.
        emailTextInput.editText!!.addTextChangedListener(object : SimpleTextWatcher(){
            override fun afterTextChanged(s: Editable?) {
                resetErrorState()
                updateLoginButtonState()
            }
        })

        passwordTextInput.editText!!.addTextChangedListener(object : SimpleTextWatcher(){
            override fun afterTextChanged(s: Editable?) {
                resetErrorState()
                updateLoginButtonState()
            }
        })
    }

    /**
     * Builds the listener shared by both login paths. The email path passes nothing, and the
     * Facebook path passes the access token. A non-empty value makes a success count as a Facebook
     * login, and on 1007 the same value is handed to startRegistrationWithEmail. Both branches
     * hide the progress layout first.
     */
    private fun createLoginCallback(providedEmail: String? = null): ResponseListener<UserAccount> {
        return object: ResponseListener<UserAccount> {
            override fun onResponse(response: UserAccount) {
                logLoginEvent(!TextUtils.isEmpty(providedEmail))
                saveUser(response)
                progressBarLayout.visibility = View.GONE
                finishWithUser(response)
            }

            override fun onError(errorCode: Int) {
                progressBarLayout.visibility = View.GONE
                when (errorCode) {
                    1005 -> showInvalidCredentials()
                    1007 -> startRegistrationWithEmail(providedEmail)
                    else -> showErrorScreen(errorCode)
                }
            }
        }
    }

    private fun showErrorScreen(errorCode: Int) {
        ErrorScreenActivity.start(this, errorCode)
    }

    private fun saveUser(profile: UserAccount) {
        SessionPrefs.saveProfile(this, profile)
    }

    /**
     * The account is cast to Parcelable so the parcelable putExtra overload is used. The exit
     * animation is set after finish so it replaces the default transition.
     */
    private fun finishWithUser(profile: UserAccount) {
        val intent = Intent()
        intent.putExtra("user_key", profile as Parcelable)
        setResult(Activity.RESULT_OK, intent)
        finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_top)
    }

    private fun startRegistration() {
        startRegistrationWithEmail(null)
    }

    /**
     * The login email is refreshed from the field and passed together with the separate email
     * argument and the country code taken from the launch intent.
     */
    private fun startRegistrationWithEmail(email: String?) {
        loginRequest.email = getEmail()
        RegistrationActivity.launch(this, loginRequest.email, restaurantCountryCode, email)
    }

    /**
     * The exit animation mirrors the mode chosen at launch: a fade with the navigation bar shown,
     * otherwise a slide out to the top.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        if (navigationBarShown) {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        } else {
            overridePendingTransition(R.anim.stay, R.anim.slide_out_top)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to the Facebook callback manager first; without this the
        // FacebookCallback registered in onCreate would not be called.
        callbackManager.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 145) {
            when (resultCode) {
                RESULT_OK -> {
                    // A RESULT_OK without an account leaves the screen open.
                    val newUser = data?.getParcelableExtra<UserAccount>("user_key")
                    if (newUser != null) {
                        saveUser(newUser)
                        finishWithUser(newUser)
                    }
                }
                // Both codes hand back an email address; 10 also shows the user-exists error
                9, 10 -> {
                    val returnedEmail = data?.getStringExtra("email_address_key")
                    loginRequest.email = returnedEmail
                    emailTextInput.editText!!.setText(returnedEmail)
                    if (resultCode == 10) {
                        showEmailExistError()
                    }
                }
            }
        } else if (requestCode == 37) {
            when (resultCode) {
                // Result 13 from password recovery sends the user on to registration; RESULT_OK
                // hands back the account whose password was reset, logged in as for request 145.
                13 -> startRegistration()
                RESULT_OK -> data?.getParcelableExtra<UserAccount>("user_key")?.let {
                    saveUser(it)
                    finishWithUser(it)
                }
            }
        }
    }

    /**
     * The banner hides after DELAY_MILIS (7000 ms) or when tapped. The Handler uses the calling
     * thread's looper, which here is the UI thread.
     */
    private fun showEmailExistError() {
        userExistError.visibility = View.VISIBLE
            val finishRunnable = object : Runnable {
                override fun run() {
                    userExistError.visibility=View.GONE
                }
            }
        val handler = Handler()
        handler.postDelayed(finishRunnable, DELAY_MILIS)
    }

    /**
     * Assigns every lateinit view used elsewhere; reading any of them before this runs throws.
     */
    override fun bindViews() {
        super.bindViews()

        logInToUsePromoCodeLabel = findViewById<TextView>(R.id.logInToUsePromoCodeLabel)
        progressBarLayout = findViewById<LinearLayout>(R.id.progressBarLayout)
        createUserButton = findViewById<TextView>(R.id.createUserButton)
        forgotPasswordTextView = findViewById<TextView>(R.id.forgotPasswordTextView)
        logInButton = findViewById<Button>(R.id.logInButton)
        fbLogInButton = findViewById<Button>(R.id.fbButton)
        closeIcon = findViewById<ImageView>(R.id.closeIconImageView)
        emailTextInput = findViewById<TextInputLayout>(R.id.emailTextInput)
        userExistError = findViewById<TextView>(R.id.userExistError)
        passwordTextInput = findViewById<TextInputLayout>(R.id.passwordTextInput)
    }

    /**
     * Colours the login button text from the session theme and highlights the profile tab in the
     * shared tab bar.
     */
    override fun onPostCreateHook() {
        logInButton.setTextColor(SessionPrefs.getTextColor(this))
        resetTabs()

        val profileImage: ImageView = findViewById(R.id.profileImageView)
        val profileText: TextView   = findViewById(R.id.profileTextView)
        selectTab(profileImage, profileText, R.drawable.ic_user_alt_solid)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    private fun getEmail(): String {
        return emailTextInput.editText!!.text.toString()
    }

    private fun getPassword(): String {
        return passwordTextInput.editText!!.text.toString()
    }

    /**
     * Called once in onCreate and after every change to either field.
     */
    private fun updateLoginButtonState() {
        val email = getEmail()
        val password = getPassword()

        // The button is enabled only when both fields are non-empty.
        val hasEmail = email.length > 0
        val hasPassword = password.length > 0

        if (hasEmail && hasPassword) {
            enableLoginButton()
        } else {
            disableLoginButton()
        }
    }

    private fun enableLoginButton() {
        logInButton.setEnabled(true)
        logInButton.setBackgroundColor(SessionPrefs.getPrimaryColor(this))
    }

    private fun disableLoginButton() {
        logInButton.setEnabled(false)
        // The primary colour with alpha 80 out of 255 (about 31% opacity) marks the disabled
        // state.
        logInButton.setBackgroundColor(ColorUtils.setAlphaComponent(SessionPrefs.getPrimaryColor(this), 80))

        // Disabling also clears errors, so emptying a field hides messages such as invalid
        // credentials.
        resetErrorState()
    }

    /**
     * Returns the forgot-password link to the hint colour that showInvalidCredentials had
     * darkened.
     */
    private fun resetErrorState() {
        clearEmailError()
        passwordTextInput.error = null
        forgotPasswordTextView.setTextColor(ContextCompat.getColor(this, R.color.hintColor))
    }

    private fun finishToMenu() {
        setResult(-6)
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    private fun finishToOrders() {
        setResult(-8)
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Turning error mode off as well removes the space the error text takes below the field.
     */
    private fun clearEmailError() {
        emailTextInput.error = null
        emailTextInput.isErrorEnabled = false
    }

    private fun validateEmail(): Boolean {
        val email = getEmail()
        val isEmailVerified = TextUtils.isEmpty(email) || android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()
        if (isEmailVerified) {
            clearEmailError()
        } else {
            emailTextInput.error = getString(R.string.email_is_not_valid)
        }
        return isEmailVerified
    }

    /**
     * The email field gets a one-space error so it shows the error state, while the message itself
     * appears only under the password field. The forgot-password link is darkened to draw
     * attention.
     */
    private fun showInvalidCredentials() {
        val color = ContextCompat.getColor(this, R.color.darkTextColor)
        forgotPasswordTextView.setTextColor(color)

        passwordTextInput.error = getString(R.string.incorrect_email_address_or_password)
        emailTextInput.error = " "
    }

    /**
     * The token is passed as the provided email so the shared callback logs a Facebook login.
     */
    private fun startLogin(accessToken: String) {
        LoginViewModel.loginWithFacebook(this, facebookLoginRequest, createLoginCallback(accessToken))
    }

    /**
     * The same screen name is reported to both trackers.
     */
    override fun trackScreen() {
        AnalyticsManager.getInstance().trackScreen("Login screen")
        FirebaseTracker.getInstance().trackScreen(this,"Login screen")
    }
}
