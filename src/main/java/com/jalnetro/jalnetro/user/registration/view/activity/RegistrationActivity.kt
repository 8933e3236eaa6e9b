package com.jalnetro.jalnetro.user.registration.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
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
import com.jalnetro.jalnetro.user.registration.view.RegistrationEmailFragment
import com.jalnetro.jalnetro.user.registration.view.RegistrationNameFragment
import com.jalnetro.jalnetro.user.registration.view.RegistrationPasswordFragment
import com.jalnetro.jalnetro.user.registration.view.RegistrationPhoneNumberFragment
import com.jalnetro.jalnetro.util.AppSession
import org.json.JSONException
import org.json.JSONObject

class RegistrationActivity : RegistrationActivity2() {

    override fun onStepOne() {
        // step is zero-based: steps one to four set it to 0 to 3.
        this.step = 0
        // A fragment already found by its tag is reused, so what the user entered survives a
        // return to this step. Only a new fragment is seeded from the session.
        val existingFragment = this.supportFragmentManager.findFragmentByTag("RegistrationEmailFragment")
        var emailFragment: RegistrationEmailFragment? =
            if (existingFragment != null) existingFragment as RegistrationEmailFragment else null
        if (emailFragment == null) {
            val email = this.session.email
            emailFragment = RegistrationEmailFragment()
            val bundle = Bundle();
            bundle.putString("email_key", email)
            emailFragment.setArguments(bundle)
        }
        this.supportFragmentManager
            .beginTransaction()
            .replace(com.jalnetro.jalnetro.R.id.registrationFragmentHolder, emailFragment, "RegistrationEmailFragment")
            .commit()
    }

    override fun onStepTwo() {
        this.step = 1
        val existingFragment = this.supportFragmentManager.findFragmentByTag("RegistrationPasswordFragment")
        var passwordFragment: RegistrationPasswordFragment? =
            if (existingFragment != null) existingFragment as RegistrationPasswordFragment else null
        if (passwordFragment == null) {
            val password = this.session.password
            passwordFragment = RegistrationPasswordFragment()
            val bundle = Bundle();
            bundle.putString("password_key", password)
            passwordFragment.setArguments(bundle)
        }
        this.supportFragmentManager
            .beginTransaction()
            .replace(com.jalnetro.jalnetro.R.id.registrationFragmentHolder, passwordFragment, "RegistrationPasswordFragment")
            .commit()
    }

    override fun onStepThree() {
        this.step = 2
        val existingFragment = this.supportFragmentManager.findFragmentByTag("RegistrationNameFragment")
        var nameFragment: RegistrationNameFragment? =
            if (existingFragment != null) existingFragment as RegistrationNameFragment else null
        if (nameFragment == null) {
            val name = this.session.name
            nameFragment = RegistrationNameFragment()
            val bundle = Bundle();
            bundle.putString("name_key", name)
            nameFragment.setArguments(bundle)
        }
        this.supportFragmentManager
            .beginTransaction()
            .replace(com.jalnetro.jalnetro.R.id.registrationFragmentHolder, nameFragment, "RegistrationNameFragment")
            .commit()
    }

    override fun onStepFour() {
        this.step = 3
        val existingFragment = this.supportFragmentManager.findFragmentByTag("RegistrationPhoneNumberFragment")
        var phoneFragment: RegistrationPhoneNumberFragment? =
            if (existingFragment != null) existingFragment as RegistrationPhoneNumberFragment else null
        if (phoneFragment == null) {
            // Arguments are built only for a new fragment. A fragment found by tag keeps the
            // calling code, phone and country it was first given.
            val countryCode = this.countryCode
            val countries = this.countriesModel
            val currentCallingCode: String? = countries?.currentCountry?.callingCode
            // Prefer the current country's calling code, else pick one by country code
            val callingCode: String? =
                if (!TextUtils.isEmpty(
                        currentCallingCode
                    )
                ) countries?.currentCountry?.callingCode else {
                    val callingCodes: CallingCodes? = countries?.callingCodes
                    // With no current-country calling code, the code is picked by country code.
                    // "GB" and "UK" both map to gbCode. An unknown country or missing callingCodes
                    // gives an empty calling code.
                    if (callingCodes == null) "" else when (countryCode) {
                        "DE" -> callingCodes.deCode
                        "DK" -> callingCodes.dkCode
                        "GB", "UK" -> callingCodes.gbCode
                        "IE" -> callingCodes.ieCode
                        else -> ""
                    }
                }
            val phoneNumber = this.session.phone
            val fragmentCountryCode = this.countryCode
            phoneFragment = RegistrationPhoneNumberFragment()
            val bundle = Bundle();
            bundle.putString("calling_code_key", callingCode)
            bundle.putString("phone_number_key", phoneNumber)
            bundle.putString("country_code_key", fragmentCountryCode)
            phoneFragment.setArguments(bundle)
        }
        this.supportFragmentManager
            .beginTransaction()
            .replace(com.jalnetro.jalnetro.R.id.registrationFragmentHolder, phoneFragment, "RegistrationPhoneNumberFragment")
            .commit()
    }

    override fun showEmailError(email: String) {
        this.session.email = email
        // 0 is View.VISIBLE and 8 is View.GONE. The bar stays visible until the response or error
        // callback hides it.
        this.progressBarLayout.setVisibility(0)
        this.onRequestStart()
        // The email is kept in the session first, so a later result or a rebuilt step one can
        // return it.
        RegistrationViewModel.checkEmailAvailability(
            this@RegistrationActivity,
            this@RegistrationActivity.session.callingCode,
            email,
            object : ResponseListener<RegistrationStatus> {

                override fun onResponse(registrationStatus: RegistrationStatus) {
                    progressBarLayout.setVisibility(8)
                    if (registrationStatus.alreadyRegistered) {
                        // An address that is already registered ends registration with result code
                        // 10 and hands the email back to the caller.
                        showMessageRes(10)
                    } else {
                        onStepTwo()
                    }
                }

                override fun onError(errorCode: Int) {
                    progressBarLayout.setVisibility(8)
                    RegistrationActivity.showError(this@RegistrationActivity, errorCode)
                }
            })
    }

    override fun showMessageRes(code: Int) {
        val intent = Intent();
        intent.putExtra("email_address_key", this.session.email)
        // The passed code becomes the activity result, with the session email under
        // "email_address_key". Callers see 9 or 10 here rather than a standard result code.
        this.setResult(code, intent)
        this.finish()
        this.overridePendingTransition(com.jalnetro.jalnetro.R.anim.stay, com.jalnetro.jalnetro.R.anim.slide_out_top)
    }

    override fun showPhoneError(phone: String?) {
        this.loginData.phone = phone
        this.onStepFour()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val supportFragmentManager = this.supportFragmentManager
        // Results are forwarded to every attached fragment, so each one sees request codes it did
        // not start.
        for (fragment in supportFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun trackScreenView() {
        AnalyticsManager.getInstance().logEvent("Registration screen")
        FirebaseTracker.getInstance().logEvent(this, "Registration screen")
    }

    override fun showPasswordError(password: String) {
        // The password is kept in the session because createUser is given the whole session,
        // including the email from step one.
        this.session.password = password
        this.progressBarLayout.setVisibility(0)
        this.onRequestStart()
        RegistrationViewModel.createUser(
            this@RegistrationActivity,
            this@RegistrationActivity.session,
            object : ResponseListener<UserAccount> {

                override fun onResponse(userAccount: UserAccount) {
                    // false labels the signup "Old fashioned" in analytics. The social path passes
                    // true, which is logged as "Facebook".
                    Companion.trackSignupMethod(false)
                    progressBarLayout.setVisibility(8)
                    AppSession.saveProfile(this@RegistrationActivity, userAccount)
                    onStepThree()
                }

                override fun onError(errorCode: Int) {
                    progressBarLayout.setVisibility(8)
                    RegistrationActivity.showError(this@RegistrationActivity, errorCode)
                }
            })
    }

    override fun showNameError(name: String) {
        this.progressBarLayout.setVisibility(0)
        this.onRequestStart()
        RegistrationViewModel.submitName(
            this@RegistrationActivity,
            name,
            object : ResponseListener<ApiResult> {

                override fun onResponse(result: ApiResult) {
                    progressBarLayout.setVisibility(8)
                    val userAccount: UserAccount? = AppSession.loadProfile(this@RegistrationActivity)
                    // This relies on the profile that showPasswordError saved after createUser.
                    // With no stored profile the !! throws.
                    userAccount!!.name = name
                    AppSession.saveProfile(this@RegistrationActivity, userAccount)
                    onStepFour()
                }

                override fun onError(errorCode: Int) {
                    progressBarLayout.setVisibility(8)
                    RegistrationActivity.showError(this@RegistrationActivity, errorCode)
                }
            })
    }

    override fun navigateToVerification(code: Int, phoneNumber: String, optIn: Boolean) {
        // flowType 1 submits the phone and opt-in for the account created in step two and finishes
        // without sending a code.
        if (this.flowType == 1) {
            this.progressBarLayout.setVisibility(0)
            // The single opt-in flag is applied to all three communication preferences.
            val communicationPreferences = CommunicationPreferences(optIn, optIn, optIn)
            this.onRequestStart()
            RegistrationViewModel.submitPhoneWithOptIn(
                this@RegistrationActivity,
                code,
                phoneNumber,
                communicationPreferences,
                object : ResponseListener<ApiResult> {

                    override fun onResponse(result: ApiResult) {
                        progressBarLayout.setVisibility(8)
                        val userAccount: UserAccount? = AppSession.loadProfile(this@RegistrationActivity)
                        // With no stored profile the activity neither finishes nor reports an
                        // error. The progress bar is only hidden.
                        if (userAccount != null) {
                            userAccount.callingCode = code
                            userAccount.phone = phoneNumber
                            userAccount.optInOptions = communicationPreferences
                            AppSession.saveProfile(this@RegistrationActivity, userAccount)
                            finishWithUser(userAccount)
                        }
                    }

                    override fun onError(errorCode: Int) {
                        progressBarLayout.setVisibility(8)
                        RegistrationActivity.showError(this@RegistrationActivity, errorCode)
                    }
                })
            return
        }
        // Any flowType other than 1 takes the social path. The account is created from loginData,
        // then saveProfile sends the phone code and finishes.
        this.loginData.optIn = optIn
        this.progressBarLayout.setVisibility(0)
        this.onRequestStart()
        RegistrationViewModel.createSocialUser(
            this@RegistrationActivity,
            this@RegistrationActivity.loginData,
            object : ResponseListener<UserAccount> {

                override fun onResponse(userAccount: UserAccount) {
                    Companion.trackSignupMethod(true)
                    progressBarLayout.setVisibility(8)
                    RegistrationActivity.saveProfile(this@RegistrationActivity, userAccount, code, phoneNumber)
                }

                override fun onError(errorCode: Int) {
                    progressBarLayout.setVisibility(8)
                    // Error 1006 is not shown as a message. The activity instead finishes with
                    // result code 9 and the session email.
                    if (errorCode == 1006) {
                        showMessageRes(9)
                        return
                    }
                    RegistrationActivity.showError(this@RegistrationActivity, errorCode)
                }
            })
    }

    companion object {

        fun showError(activity: RegistrationActivity, errorCode: Int) {
            activity.showErrorMessage(errorCode)
        }

        fun trackSignupMethod(isFacebook: Boolean) {
            val jSONObject = JSONObject();
            val bundle = Bundle();
            val label = if (isFacebook) "Facebook" else "Old fashioned";
            try {
                jSONObject.put("Label", label)
                bundle.putString("Label", label)
            } catch (e1: JSONException) {
                e1.printStackTrace()
            }

            AnalyticsManager.getInstance().logEventWithBundle("Create profile", bundle)
            FirebaseTracker.getInstance().logEvent("Create profile", bundle)
        }

        // Saves the new profile, then sends the phone number and finishes with the user
        fun saveProfile(activity: RegistrationActivity, userAccount: UserAccount, callingCode: Int, phoneNumber: String) {
            // The profile is stored before the phone code is sent because storeVerification
            // reloads it from AppSession to add the calling code and phone.
            AppSession.saveProfile(activity, userAccount)
            activity.onRequestStart()
            RegistrationViewModel.sendPhoneCode(activity, callingCode, phoneNumber, object : ResponseListener<ApiResult> {

                override fun onResponse(result: ApiResult) {
                    // This runs only after the code was sent, so the stored profile gets the
                    // calling code and phone just before the activity finishes.
                    RegistrationActivity.storeVerification(activity, callingCode, phoneNumber)
                    activity.progressBarLayout.setVisibility(8)
                    activity.finishWithUser(userAccount)
                }

                override fun onError(errorCode: Int) {
                    activity.progressBarLayout.setVisibility(8)
                    RegistrationActivity.showError(activity, errorCode)
                }
            })
        }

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

        fun launch(activity: Activity, email: String?, countryCode: String, facebookData: String?) {
            val intent = Intent(activity, RegistrationActivity::class.java);
            intent.putExtra("email_address_key", email)
            intent.putExtra("country_code_key", countryCode)
            intent.putExtra("facebook_key", facebookData)
            // The caller's onActivityResult receives request code 145 back, along with result
            // codes such as 9 and 10 or the result of finishWithUser.
            activity.startActivityForResult(intent, 145)
            activity.overridePendingTransition(com.jalnetro.jalnetro.R.anim.slide_in_bottom, com.jalnetro.jalnetro.R.anim.stay)
        }
    }
}
