/*
 * Sets up the shared state of the registration screens. The account and Facebook login models get
 * the session's family id, and the starting step and flow type come from the intent and the saved
 * profile. The countries list is requested once per ViewModel. When that result arrives,
 * CountriesObserver stores it and calls the subclass hook for the current step. onBackPressed uses
 * the same step to go back, finish with the saved user or leave.
 */
package com.jalnetro.jalnetro.user.registration.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalnetro.jalnetro.BaseLayoutActivity
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.api.ApiManager
import com.jalnetro.jalnetro.api.service.ServiceApi
import com.jalnetro.jalnetro.model.CountryInfo
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.user.registration.RegistrationView
import com.jalnetro.jalnetro.user.registration.RegistrationViewModel
import com.jalnetro.jalnetro.user.registration.model.CreateUserModel
import com.jalnetro.jalnetro.user.registration.model.FacebookRegistrationModel
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.Tagged

/**
 * Base screen for the registration steps. The step field decides which onStep callback runs once
 * the countries result arrives, and also what back does.
 */
abstract class BaseRegistrationActivity : BaseLayoutActivity(), RegistrationView {

    protected lateinit var viewModel: RegistrationViewModel
    /**
     * Null until the first countries result arrives.
     */
    protected var countriesModel: CountryInfo? = null
    /**
     * Set from the country_code_key extra in onCreate. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var countryCode: String

    /**
     * Bound in bindViews from the shared registration layout.
     */
    protected lateinit var progressBarLayout: LinearLayout

    /**
     * Step index from 0 to 3. It picks both the step callback in CountriesObserver and the back
     * behaviour in onBackPressed.
     */
    internal var step = 0
    // 0 when the registration starts from a Facebook key, 1 otherwise
    internal var flowType = 1
    /**
     * account collects the email-based registration data and loginData the external-provider data.
     * Both get the session's family id in onCreate.
     */
    internal val account = CreateUserModel()
    internal val loginData = FacebookRegistrationModel()

    companion object

    /**
     * Final, so every registration step uses the same layout and the same progress view.
     */
    final override fun getLayoutId(): Int = R.layout.activity_registration

    final override fun bindViews() {
        progressBarLayout = findViewById(R.id.progressBarLayout)
    }

    final override fun showProgress() {
    }

    final override fun hideProgress() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        account.familyId = AppSession.getFamilyId(this)
        loginData.familyId = AppSession.getFamilyId(this)
        // loginData always names Facebook as its external provider.
        loginData.externalProvider = "Facebook"
        // Null or empty when the screen was not opened with a Facebook key. In that case the saved
        // profile picks the step.
        val facebookAccessKey = intent.getStringExtra("facebook_key")
        // The country code extra is required; `!!` throws if the launching intent lacks it.
        countryCode = intent.getStringExtra("country_code_key")!!
        account.email = intent.getStringExtra("email_address_key")

        // With a Facebook key the flow jumps to step 3. Otherwise the saved account decides: no
        // name gives step 2, a missing phone or calling code gives step 3, and a complete or
        // absent account stays at step 0.
        if (!TextUtils.isEmpty(facebookAccessKey)) {
            flowType = 0
            step = 3
        } else {
            AppSession.loadProfile(this)?.let {
                if (TextUtils.isEmpty(it.name)) {
                    step = 2
                } else if (TextUtils.isEmpty(it.phone) || it.callingCode == null) {
                    step = 3
                }
            }
        }

        // Called only after step and flowType have their starting values for this launch.
        initLayout()

        viewModel = ViewModelProviders.of(this).get(RegistrationViewModel::class.java)
        // result is null only when the ViewModel is new. A recreated activity reuses the existing
        // LiveData, so the countries request is not sent again.
        if (viewModel.result == null) {
            viewModel.result = MutableLiveData()
            ApiManager.getInstance()
            val callback = RegistrationViewModel.RegistrationCallback(viewModel)
            // The callback is given the ViewModel, whose result LiveData is the one observed
            // below.
            ServiceApi.checkConnectionAndRun(
                    this,
                    callback,
                    ServiceApi.CountriesRunnable(this, callback)
            )
        }

        (viewModel.result as MutableLiveData<Tagged<CountryInfo>>).observe(this, CountriesObserver(facebookAccessKey))
    }

    /**
     * Inner, so it can read step and flowType and set countriesModel on the activity.
     */
    private inner class CountriesObserver(private val facebookKey: String?) : Observer<Any> {

        @Suppress("UNCHECKED_CAST")
        override fun onChanged(obtainedInfo: Any?) {
            (obtainedInfo as Tagged<CountryInfo>?)?.let {
                // countriesModel is stored even when the result carries an error.
                countriesModel = it.value
                it.code?.let { resultCode ->
                    showError(resultCode)
                    // On error no step callback runs.
                    return
                }
                // Example: a saved profile with a name but no phone sets step 3 with flowType 1,
                // so onStepFour runs. A Facebook key sets step 3 with flowType 0, so
                // onFacebookToken runs instead.
                when (step) {
                    0 -> onStepOne()
                    1 -> onStepTwo()
                    2 -> onStepThree()
                    3 -> {
                        // In the Facebook flow step 3 shows the phone error with the key instead
                        // of onStepFour.
                        if (flowType == 0) {
                            onFacebookToken(facebookKey)
                        } else onStepFour()
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // Loaded on every back press, so it reflects the profile as saved at that moment. It may
        // be null.
        val user = AppSession.loadProfile(this)
        when (step) {
            0 -> {
                super.onBackPressed()
                return
            }
            // Back from step 1 returns to step one instead of leaving the screen.
            1 -> onStepOne()
            // Assumes a saved account exists at step 2; `!!` throws when none was stored.
            2 -> finishWithUser(user!!)
            // In the Facebook flow, back leaves normally. Otherwise the screen closes with
            // RESULT_OK and the saved user, even if that user is null.
            3 -> {
                if (flowType == 0) {
                    super.onBackPressed()
                } else {
                    finishWithUser(user)
                }
            }
            else -> {
                super.onBackPressed()
                overridePendingTransition(R.anim.stay, R.anim.slide_out_top)
                return
            }
        }
    }

    /**
     * Returns RESULT_OK with the user, which may be null, under "user_key", then closes.
     */
    protected fun finishWithUser(user: UserAccount?) {
        val intent = Intent()
        intent.putExtra("user_key", user)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The default hooks do nothing, so a subclass overrides only the steps it actually shows.
     */
    protected open fun onStepOne() {}

    protected open fun onStepTwo() {}

    protected open fun onStepThree() {}

    protected open fun onStepFour() {}


    override fun closePhoneKeyboard(view: View) {
        closeKeyboard(view)
    }
}
