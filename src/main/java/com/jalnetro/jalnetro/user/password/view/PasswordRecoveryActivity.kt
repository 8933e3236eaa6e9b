/*
 * Runs a three-step password recovery flow inside one activity: an email step, a reset-code step
 * and a new-password step, each shown as a fragment swapped into the same holder. The fragments
 * report back through the PasswordRecoveryCallback methods, which store input in the shared
 * formState, call static PasswordRecoveryViewModel methods, and toggle progressBarLayout around
 * each request. currentStep records which fragment is showing, so the back button walks backwards
 * through the steps instead of closing the screen. The activity finishes with RESULT_OK and the
 * recovered user, or with result code 13 when the user picks account creation.
 */
package com.jalnetro.jalnetro.user.password.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProviders
import com.jalnetro.jalnetro.BaseLayoutActivity
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.callback.VoidListener
import com.jalnetro.jalnetro.model.RegistrationStatus
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.user.password.PasswordRecoveryCallback
import com.jalnetro.jalnetro.user.password.PasswordRecoveryModel
import com.jalnetro.jalnetro.user.password.PasswordRecoveryViewModel
import com.jalnetro.jalnetro.util.AppSession

class PasswordRecoveryActivity : BaseLayoutActivity(), PasswordRecoveryCallback {
    // 0 = email step, 1 = code step, 2 = new password step
    private var currentStep: Int = 0

    override fun getLayoutId(): Int = R.layout.activity_password_recovery

    /**
     * Shared across all steps: the email from step one, the token from step two and the passwords
     * from step three accumulate here before recoverPassword sends the whole object.
     */
    private val formState = PasswordRecoveryModel()
    private lateinit var viewModel: PasswordRecoveryViewModel
    private lateinit var progressBarLayout: LinearLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        formState.familyId = AppSession.getFamilyId(this)
        formState.resetMode = 0
        viewModel = ViewModelProviders.of(this).get(PasswordRecoveryViewModel::class.java)
        // getStringExtra returns null when the caller passed no email, so the email fragment may
        // start empty.
        formState.email = intent.getStringExtra("email_address_key")
        initLayout()
        // Every creation starts at the email step, including recreation after a configuration
        // change.
        showEmailFragment()
    }


    private fun showEmailFragment(){
        currentStep = 0
        // Reuses a fragment already registered under this tag rather than stacking a duplicate;
        // newInstance runs only when none exists, seeded with formState.email.
        var fragment: ForgotPasswordEmailFragment? = supportFragmentManager.findFragmentByTag("ForgotPasswordEmailFragment") as ForgotPasswordEmailFragment?
        if(fragment === null) {
            fragment = ForgotPasswordEmailFragment.newInstance(formState.email)
        }
        supportFragmentManager.beginTransaction().replace(R.id.passwordRecoveryFragmentHolder, fragment!!,
                "ForgotPasswordEmailFragment").commit()
    }

    private fun showCodeFragment(showHint: Boolean, showError: Boolean){
        currentStep = 1
        // A fragment found by tag keeps its original arguments, so showHint and showError take
        // effect only when a new fragment is built below.
        var fragment: PasswordRecoveryCodeFragment? = supportFragmentManager.findFragmentByTag("PasswordRecoveryCodeFragment") as PasswordRecoveryCodeFragment?
        if(fragment === null) {
            val email = formState.email
            fragment = PasswordRecoveryCodeFragment()
            val args = Bundle()
            args.putString("email_key", email)
            args.putBoolean("show_hint_key", showHint)
            args.putBoolean("show_error_key", showError)
            fragment.arguments = args
        }
        supportFragmentManager.beginTransaction().replace(R.id.passwordRecoveryFragmentHolder, fragment,
                "PasswordRecoveryCodeFragment").commit()
    }


    override fun onBackPressed() {
        // Step 2 goes back to the code step with neither hint nor error, step 1 goes back to
        // email, and step 0 or any other value falls through to the default back handling.
        when(currentStep) {
            0 -> super.onBackPressed()

            1 -> showEmailFragment()

            2 -> showCodeFragment(showHint = false, showError = false)
            else -> super.onBackPressed()
        }
    }

    override fun bindViews() {
        progressBarLayout = findViewById(R.id.progressBarLayout);
    }

    override fun trackScreen() {
        AnalyticsManager.getInstance().trackScreen("Password recovery screen");
        FirebaseTracker.getInstance().trackScreen(this, "Password recovery screen");
    }

    override fun onCodeEntered(resetCode: String) {
        // The entered code is kept as the confirmation token that recoverPassword later submits
        // with the new password.
        formState.confirmationToken = resetCode
        currentStep = 2
        var fragment: ForgotPasswordFragment? = supportFragmentManager.findFragmentByTag("ForgotPasswordFragment") as ForgotPasswordFragment?
        if(fragment===null) {
             fragment = ForgotPasswordFragment()
        }
        supportFragmentManager.beginTransaction().replace(R.id.passwordRecoveryFragmentHolder, fragment,
                "ForgotPasswordFragment").commit()
    }

    override fun onEmailEntered(email: String) {
        formState.email = email
        progressBarLayout.visibility = View.VISIBLE;
        // Registration is checked first, and only a registered email leads to a reset request; for
        // an unregistered one the spinner is hidden with no message. On the registered path the
        // spinner stays visible until resendRecoveryEmail hides it.
        PasswordRecoveryViewModel.checkEmailExists(this, formState.familyId, email, object: ResponseListener<RegistrationStatus> {
            override fun onResponse(response: RegistrationStatus) {
                if(response.alreadyRegistered) {
                    resendRecoveryEmail(this@PasswordRecoveryActivity)
                } else {
                    progressBarLayout.visibility = View.GONE;
                }
            }
            override fun onError(errorCode: Int) {
                progressBarLayout.visibility = View.GONE;
                showError(errorCode)
            }
        })
    }

    override fun onResendCode() {
        progressBarLayout.visibility = View.VISIBLE;
        // Requires formState.email to be set, since the !! throws a NullPointerException
        // otherwise.
        PasswordRecoveryViewModel.requestPasswordReset(this, formState.familyId, formState.email!!, object : VoidListener() {
            override fun onComplete() {
                progressBarLayout.visibility = View.GONE;
            }
            override fun onError(errorCode: Int) {
                progressBarLayout.visibility = View.GONE;
                showError(errorCode)
            }
        })
    }
    override fun onPasswordsEntered(passwordText: String, repeatedPasswordText: String) {
        formState.newPassword = passwordText
        formState.verifyPassword = repeatedPasswordText
        PasswordRecoveryViewModel.recoverPassword(this, formState, object : ResponseListener<UserAccount> {
            override fun onResponse(response: UserAccount) {
                // A response with result false clears both passwords and returns to the code step
                // with its error flag set.
                if (response.result) {
                    progressBarLayout.visibility = View.GONE;
                    finishWithUser(this@PasswordRecoveryActivity, response)
                } else {
                    resetFormAndShowError(this@PasswordRecoveryActivity)
                }
            }

            override fun onError(errorCode: Int) {
                progressBarLayout.visibility = View.GONE;
                showError(errorCode)
            }
        })
    }

    override fun onCreateAccount() {
        // Result code 13 with an empty intent lets the caller tell this exit apart from RESULT_OK.
        setResult(13,Intent())
        finish()
    }

    /**
     * The spinner is toggled directly on progressBarLayout inside each request callback, so these
     * hooks do nothing.
     */
    override fun showProgress() {
    }

    override fun hideProgress() {
    }


    /**
     * These helpers take the activity explicitly and can reach its private members, such as
     * formState and showCodeFragment, because they sit in its companion object.
     */
    companion object {
        // Sends the reset code for an already registered email, then moves on to the code step
        fun resendRecoveryEmail(activity: PasswordRecoveryActivity) {
            PasswordRecoveryViewModel.requestPasswordReset(activity, activity.formState.familyId, activity.formState.email!!, object : VoidListener() {
                override fun onComplete() {
                    activity.progressBarLayout.visibility = View.GONE
                    showCodeFragmentWithHint(activity)
                }

                override fun onError(errorCode: Int) {
                    activity.progressBarLayout.visibility = View.GONE
                    activity.showError(errorCode)
                }
            })
        }
        fun finishWithUser(activity: PasswordRecoveryActivity, resp: UserAccount) {
            val data = Intent()
            // The cast selects the Parcelable overload of putExtra, so the caller reads the user
            // back under user_key.
            data.putExtra("user_key", resp as Parcelable)
            activity.setResult(Activity.RESULT_OK, data)
            activity.finish()
        }
        fun resetFormAndShowError(passwordRecoveryActivity: PasswordRecoveryActivity) {
            val formState = passwordRecoveryActivity.formState
            // Clearing the passwords means a retry cannot resubmit the rejected pair; the token is
            // overwritten when the user enters a code again.
            formState.newPassword = ""
            formState.verifyPassword = ""
            passwordRecoveryActivity.showCodeFragment(showHint = false, showError = true)
        }

        fun showCodeFragmentWithHint(activity: PasswordRecoveryActivity) {
            activity.showCodeFragment(showHint = true, showError = false)
        }
    }
}
