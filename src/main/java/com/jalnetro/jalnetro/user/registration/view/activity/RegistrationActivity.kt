/*
 * Runs a four-step sign-up of email, password, name and phone, showing each step as a fragment in
 * registrationFragmentHolder. Each fragment reports its input through an onXEntered callback. The
 * callback stores the input, calls RegistrationViewModel with a ResponseListener, and on success
 * calls the next onStep method; on error it hides the progress bar and shows the error. The
 * password step creates the user and stores the returned profile through AppSession, and the name
 * and phone steps later load and rewrite that profile. A token from onFacebookToken jumps straight
 * to the phone step, which then creates a social user from loginData, while flowType 1 only
 * submits the phone. The activity ends through finishWithUser or through finishWithResult with
 * code 9 or 10.
 */
package com.jalnetro.jalnetro.user.registration.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.text.TextUtils
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.model.RegistrationStatus
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.model2.ApiResult
import com.jalnetro.jalnetro.model2.CallingCodes
import com.jalnetro.jalnetro.model2.CommunicationPreferences
import com.jalnetro.jalnetro.user.registration.RegistrationViewModel
import com.jalnetro.jalnetro.user.registration.view.EmailFragment
import com.jalnetro.jalnetro.user.registration.view.NameFragment
import com.jalnetro.jalnetro.user.registration.view.PasswordFragment
import com.jalnetro.jalnetro.user.registration.view.PhoneNumberFragment
import com.jalnetro.jalnetro.util.AppSession
import org.json.JSONException
import org.json.JSONObject

/**
 * account, loginData, step, flowType, countryCode, countriesModel and progressBarLayout are not
 * declared in this class and are reached through BaseRegistrationActivity. The onStep methods set
 * step to 0 through 3 in step order.
 */
class RegistrationActivity : BaseRegistrationActivity() {

    override fun onStepOne() {
        this.step = 0
        // A fragment already found by its tag is reused, so what the user entered survives a
        // return to this step. Only a new fragment is seeded from the account.
        val existingFragment = this.supportFragmentManager.findFragmentByTag("EmailFragment")
        // The cast throws ClassCastException if the fragment under this tag is of another type, so
        // each tag must only ever be used for its own fragment class.
        var emailFragment: EmailFragment? =
            if (existingFragment != null) existingFragment as EmailFragment else null
        if (emailFragment == null) {
            val email = this.account.email
            emailFragment = EmailFragment()
            val bundle = Bundle();
            // A null email from the account is still put under "email_key", so the fragment must
            // accept a missing value.
            bundle.putString("email_key", email)
            emailFragment.setArguments(bundle)
        }
        // replace swaps out whatever fragment the holder shows. commit() is asynchronous, so the
        // new fragment is attached after this method returns.
        this.supportFragmentManager
            .beginTransaction()
            .replace(com.jalnetro.jalnetro.R.id.registrationFragmentHolder, emailFragment, "EmailFragment")
            .commit()
    }

    /**
     * Works like onStepOne, but for PasswordFragment, with the stored password under
     * "password_key".
     */
    override fun onStepTwo() {
        this.step = 1
        val existingFragment = this.supportFragmentManager.findFragmentByTag("PasswordFragment")
        var passwordFragment: PasswordFragment? =
            if (existingFragment != null) existingFragment as PasswordFragment else null
        if (passwordFragment == null) {
            val password = this.account.password
            passwordFragment = PasswordFragment()
            val bundle = Bundle();
            bundle.putString("password_key", password)
            passwordFragment.setArguments(bundle)
        }
        this.supportFragmentManager
            .beginTransaction()
            .replace(com.jalnetro.jalnetro.R.id.registrationFragmentHolder, passwordFragment, "PasswordFragment")
            .commit()
    }

    /**
     * Works like onStepOne, but for NameFragment, with account.name under "name_key".
     * onNameEntered never sets account.name, so a newly built step three gets whatever the account
     * held before.
     */
    override fun onStepThree() {
        this.step = 2
        val existingFragment = this.supportFragmentManager.findFragmentByTag("NameFragment")
        var nameFragment: NameFragment? =
            if (existingFragment != null) existingFragment as NameFragment else null
        if (nameFragment == null) {
            val name = this.account.name
            nameFragment = NameFragment()
            val bundle = Bundle();
            bundle.putString("name_key", name)
            nameFragment.setArguments(bundle)
        }
        this.supportFragmentManager
            .beginTransaction()
            .replace(com.jalnetro.jalnetro.R.id.registrationFragmentHolder, nameFragment, "NameFragment")
            .commit()
    }

    /**
     * Unlike the other steps, the phone fragment gets three arguments: a calling code, the stored
     * phone number and the country code.
     */
    override fun onStepFour() {
        this.step = 3
        val existingFragment = this.supportFragmentManager.findFragmentByTag("PhoneNumberFragment")
        var phoneFragment: PhoneNumberFragment? =
            if (existingFragment != null) existingFragment as PhoneNumberFragment else null
        if (phoneFragment == null) {
            val countryCode = this.countryCode
            val countries = this.countriesModel
            val currentCallingCode: String? = countries?.currentCountry?.callingCode
            // Prefer the current country's calling code, else pick one by country code
            val callingCode: String? =
                if (!TextUtils.isEmpty(
                        currentCallingCode
                    )
                ) countries?.currentCountry?.callingCode else {
                    // With no calling code for the current country, countryCode picks a field. For
                    // example, "UK" and "GB" both give callingCodes.GB, while "FR" gives "". If
                    // countriesModel is null, isEmpty(null) is true and this branch runs with
                    // callingCodes null.
                    val callingCodes: CallingCodes? = countries?.callingCodes
                    // A missing CallingCodes table gives "" rather than null, so the fragment gets
                    // an empty calling code.
                    if (callingCodes == null) "" else when (countryCode) {
                        "DE" -> callingCodes.DE
                        "DK" -> callingCodes.DK
                        "GB", "UK" -> callingCodes.GB
                        "IE" -> callingCodes.IE
                        else -> ""
                    }
                }
            val phoneNumber = this.account.phone
            val fragmentCountryCode = this.countryCode
            phoneFragment = PhoneNumberFragment()
            val bundle = Bundle();
            bundle.putString("calling_code_key", callingCode)
            bundle.putString("phone_number_key", phoneNumber)
            // The raw country code is passed unchanged, even when the calling-code lookup fell
            // back to "".
            bundle.putString("country_code_key", fragmentCountryCode)
            phoneFragment.setArguments(bundle)
        }
        this.supportFragmentManager
            .beginTransaction()
            .replace(com.jalnetro.jalnetro.R.id.registrationFragmentHolder, phoneFragment, "PhoneNumberFragment")
            .commit()
    }

    override fun onEmailEntered(email: String) {
        this.account.email = email
        // The bar stays visible until the response or error callback hides it.
        this.progressBarLayout.setVisibility(View.VISIBLE)
        this.showProgress()
        // The email is kept in the account first, so a later result or a rebuilt step one can
        // return it.
        RegistrationViewModel.checkEmailAvailability(
            this@RegistrationActivity,
            this@RegistrationActivity.account.familyId,
            email,
            object : ResponseListener<RegistrationStatus> {

                // The bar is hidden before branching, so neither outcome leaves it shown.
                override fun onResponse(registrationStatus: RegistrationStatus) {
                    progressBarLayout.setVisibility(View.GONE)
                    if (registrationStatus.alreadyRegistered) {
                        // An already registered email ends the flow: finishWithResult returns
                        // result code 10 and account.email to the caller.
                        finishWithResult(10)
                    } else {
                        // A free email advances to the password step. No account is created until
                        // onPasswordEntered.
                        onStepTwo()
                    }
                }

                // On error the user stays on the email step. account.email already holds the
                // rejected value.
                override fun onError(errorCode: Int) {
                    progressBarLayout.setVisibility(View.GONE)
                    RegistrationActivity.showError(this@RegistrationActivity, errorCode)
                }
            })
    }

    override fun finishWithResult(code: Int) {
        val intent = Intent();
        intent.putExtra("email_address_key", this.account.email)
        // The passed code becomes the activity result, with the account email under
        // "email_address_key". Callers see 9 or 10 here rather than a standard result code.
        this.setResult(code, intent)
        this.finish()
        // The exit animation slides this screen out to the top, matching the slide_in_bottom entry
        // set in launch.
        this.overridePendingTransition(com.jalnetro.jalnetro.R.anim.stay, com.jalnetro.jalnetro.R.anim.slide_out_top)
    }

    /**
     * The token is stored as given, even if null, in loginData. createSocialUser reads it there
     * later in onPhoneEntered. Steps one to three are skipped.
     */
    override fun onFacebookToken(token: String?) {
        this.loginData.idToken = token
        this.onStepFour()
    }

    /**
     * Each attached fragment is handed the result as well, so a fragment that started an activity
     * through this one can react to it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val supportFragmentManager = this.supportFragmentManager
        for (fragment in supportFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The same screen name is sent to both trackers.
     */
    override fun trackScreen() {
        AnalyticsManager.getInstance().trackScreen("Registration screen")
        FirebaseTracker.getInstance().trackScreen(this, "Registration screen")
    }

    override fun onPasswordEntered(password: String) {
        // The password is kept in the account because createUser is given the whole account,
        // including the email from step one.
        this.account.password = password
        this.progressBarLayout.setVisibility(View.VISIBLE)
        this.showProgress()
        RegistrationViewModel.createUser(
            this@RegistrationActivity,
            this@RegistrationActivity.account,
            object : ResponseListener<UserAccount> {

                // Logs the "Old fashioned" sign-up label. The returned user is stored as the
                // profile that onNameEntered and onPhoneEntered later load and update.
                override fun onResponse(userAccount: UserAccount) {
                    Companion.trackSignupMethod(false)
                    progressBarLayout.setVisibility(View.GONE)
                    AppSession.saveProfile(this@RegistrationActivity, userAccount)
                    onStepThree()
                }

                override fun onError(errorCode: Int) {
                    progressBarLayout.setVisibility(View.GONE)
                    RegistrationActivity.showError(this@RegistrationActivity, errorCode)
                }
            })
    }

    /**
     * Unlike email and password, the name is not kept in account. It reaches storage only through
     * the profile rewritten in onResponse.
     */
    override fun onNameEntered(name: String) {
        this.progressBarLayout.setVisibility(View.VISIBLE)
        this.showProgress()
        RegistrationViewModel.submitName(
            this@RegistrationActivity,
            name,
            object : ResponseListener<ApiResult> {

                // The name is written into the stored profile only after the server accepts it,
                // and then the phone step is shown.
                override fun onResponse(result: ApiResult) {
                    progressBarLayout.setVisibility(View.GONE)
                    val userAccount: UserAccount? = AppSession.loadProfile(this@RegistrationActivity)
                    // This relies on the profile that onPasswordEntered saved after createUser.
                    // With no stored profile the !! throws.
                    userAccount!!.name = name
                    AppSession.saveProfile(this@RegistrationActivity, userAccount)
                    onStepFour()
                }

                override fun onError(errorCode: Int) {
                    progressBarLayout.setVisibility(View.GONE)
                    RegistrationActivity.showError(this@RegistrationActivity, errorCode)
                }
            })
    }

    override fun onPhoneEntered(code: Int, phoneNumber: String, optIn: Boolean) {
        // When flowType is 1, the phone is submitted for the already stored profile and no social
        // user is created. Every other value takes the createSocialUser path below.
        if (this.flowType == 1) {
            this.progressBarLayout.setVisibility(View.VISIBLE)
            // The single optIn flag fills all three preference fields, so they are either all on
            // or all off.
            val communicationPreferences = CommunicationPreferences(optIn, optIn, optIn)
            this.showProgress()
            RegistrationViewModel.submitPhoneWithOptIn(
                this@RegistrationActivity,
                code,
                phoneNumber,
                communicationPreferences,
                object : ResponseListener<ApiResult> {

                    override fun onResponse(result: ApiResult) {
                        progressBarLayout.setVisibility(View.GONE)
                        val userAccount: UserAccount? = AppSession.loadProfile(this@RegistrationActivity)
                        // With no stored profile, nothing is saved and the activity does not
                        // finish, though the bar is already hidden.
                        if (userAccount != null) {
                            userAccount.callingCode = code
                            userAccount.phone = phoneNumber
                            userAccount.optInOptions = communicationPreferences
                            AppSession.saveProfile(this@RegistrationActivity, userAccount)
                            finishWithUser(userAccount)
                        }
                    }

                    override fun onError(errorCode: Int) {
                        progressBarLayout.setVisibility(View.GONE)
                        RegistrationActivity.showError(this@RegistrationActivity, errorCode)
                    }
                })
            return
        }
        // optIn must be set on loginData before createSocialUser, which is given the whole
        // loginData.
        this.loginData.optIn = optIn
        this.progressBarLayout.setVisibility(View.VISIBLE)
        this.showProgress()
        RegistrationViewModel.createSocialUser(
            this@RegistrationActivity,
            this@RegistrationActivity.loginData,
            object : ResponseListener<UserAccount> {

                override fun onResponse(userAccount: UserAccount) {
                    // Logs the "Facebook" label for every social sign-up. Saving the profile and
                    // sending the phone then continue in the companion saveProfile.
                    Companion.trackSignupMethod(true)
                    progressBarLayout.setVisibility(View.GONE)
                    RegistrationActivity.saveProfile(this@RegistrationActivity, userAccount, code, phoneNumber)
                }

                override fun onError(errorCode: Int) {
                    progressBarLayout.setVisibility(View.GONE)
                    // Error 1006 is not shown as a message. The activity instead finishes with
                    // result code 9 and the account email.
                    if (errorCode == 1006) {
                        finishWithResult(9)
                        return
                    }
                    RegistrationActivity.showError(this@RegistrationActivity, errorCode)
                }
            })
    }

    companion object {

        /**
         * Lets the anonymous listeners and companion helpers call the activity's own showError
         * with only an activity reference.
         */
        fun showError(activity: RegistrationActivity, errorCode: Int) {
            activity.showError(errorCode)
        }

        fun trackSignupMethod(isFacebook: Boolean) {
            val jSONObject = JSONObject();
            val bundle = Bundle();
            // isFacebook true gives "Facebook", false gives "Old fashioned". Only the bundle is
            // passed on to the trackers.
            val label = if (isFacebook) "Facebook" else "Old fashioned";
            try {
                jSONObject.put("Label", label)
                bundle.putString("Label", label)
            } catch (e1: JSONException) {
                e1.printStackTrace()
            }

            // The same event name and bundle go to both trackers. If JSONException was caught, the
            // bundle may lack the label.
            AnalyticsManager.getInstance().logEventWithBundle("Create profile", bundle)
            FirebaseTracker.getInstance().logEvent("Create profile", bundle)
        }

        // Saves the new profile, then sends the phone number and finishes with the user
        fun saveProfile(activity: RegistrationActivity, userAccount: UserAccount, callingCode: Int, phoneNumber: String) {
            AppSession.saveProfile(activity, userAccount)
            // The progress bar layout is not made visible here. Both callbacks still set it to
            // GONE.
            activity.showProgress()
            RegistrationViewModel.submitPhone(activity, callingCode, phoneNumber, object : ResponseListener<ApiResult> {

                override fun onResponse(result: ApiResult) {
                    // The stored profile gets the calling code and phone before the activity
                    // finishes. finishWithUser receives the userAccount passed into saveProfile,
                    // not the profile reloaded inside storeVerification.
                    RegistrationActivity.storeVerification(activity, callingCode, phoneNumber)
                    activity.progressBarLayout.setVisibility(View.GONE)
                    activity.finishWithUser(userAccount)
                }

                override fun onError(errorCode: Int) {
                    activity.progressBarLayout.setVisibility(View.GONE)
                    RegistrationActivity.showError(activity, errorCode)
                }
            })
        }

        /**
         * Loads the stored profile, sets its calling code and phone, and saves it back. With no
         * stored profile, null is passed to saveProfile.
         */
        fun storeVerification(activity: RegistrationActivity, callingCode: Int, phoneNumber: String) {
            val userAccount: UserAccount? = AppSession.loadProfile(activity)
            if (userAccount != null) {
                userAccount.callingCode = callingCode
            }
            if (userAccount != null) {
                userAccount.phone = phoneNumber
            }
            AppSession.saveProfile(activity, userAccount)
        }

        /**
         * The email and facebookData extras may be null. Request code 145 lets the caller match
         * this activity's result in its own onActivityResult, where result codes 9 and 10 and the
         * "email_address_key" extra come from finishWithResult.
         */
        fun launch(activity: Activity, email: String?, countryCode: String, facebookData: String?) {
            val intent = Intent(activity, RegistrationActivity::class.java);
            intent.putExtra("email_address_key", email)
            intent.putExtra("country_code_key", countryCode)
            intent.putExtra("facebook_key", facebookData)
            activity.startActivityForResult(intent, 145)
            // The screen enters from the bottom while the caller stays, the reverse of the
            // slide_out_top used in finishWithResult.
            activity.overridePendingTransition(com.jalnetro.jalnetro.R.anim.slide_in_bottom, com.jalnetro.jalnetro.R.anim.stay)
        }
    }
}
