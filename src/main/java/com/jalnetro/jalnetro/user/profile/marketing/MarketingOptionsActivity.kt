/*
 * Lets the user switch SMS, email and push marketing opt-ins on or off, and sends each change to
 * the server. onCreate fills the three checkboxes from the stored profile and only then attaches
 * change listeners. Every toggle builds a request from all three boxes, shows the progress overlay
 * and sends a PATCH to update the user. On success the stored profile's opt-ins are overwritten
 * with what was sent; on error the overlay hides and the error code is shown. The privacy text
 * links the policy phrase to a terms page chosen by country code.
 */
package com.jalnetro.jalnetro.user.profile.marketing

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.util.Linkify
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import com.jalnetro.jalnetro.BaseActivity
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.api.ApiManager
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.api.service.ApiCalls
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.model2.ApiResult
import com.jalnetro.jalnetro.model2.CommunicationPreferences
import com.jalnetro.jalnetro.request.OptInRequest
import com.jalnetro.jalnetro.network.NetworkRequest
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.Localization
import java.util.regex.Pattern

class MarketingOptionsActivity : BaseActivity() {

    private lateinit var progressBarLayout: LinearLayout
    private lateinit var smsCheckBox: AppCompatCheckBox
    private lateinit var emailCheckBox: AppCompatCheckBox
    private lateinit var pushCheckBox: AppCompatCheckBox
    private lateinit var privacyDescription: TextView
    /**
     * Profile loaded in onCreate; saves later reload the profile from AppSession rather than
     * reading this copy.
     */
    private var settings: UserAccount? = null
    /**
     * Chooses which terms page the privacy link opens.
     */
    private lateinit var restaurantCountryCode: String

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        // The launching intent must supply this extra, and loadProfile below must return a
        // profile; each !! throws when its value is null.
        restaurantCountryCode = intent.getStringExtra("country_code_key")!!

        settings = AppSession.loadProfile(this)!!
        // A null optInOptions or a null flag leaves the box unchecked, because only true compares
        // equal to true.
        smsCheckBox.isChecked = settings?.optInOptions?.sms == true
        emailCheckBox.isChecked = settings?.optInOptions?.email == true
        pushCheckBox.isChecked = settings?.optInOptions?.marketingPush == true
        // These listeners are attached after the boxes are filled, so filling them sends no
        // request. Any later toggle saves all three flags together.
        smsCheckBox.setOnCheckedChangeListener { _, _ -> saveMarketingOptions(this) }
        emailCheckBox.setOnCheckedChangeListener { _, _ -> saveMarketingOptions(this) }
        pushCheckBox.setOnCheckedChangeListener { _, _ -> saveMarketingOptions(this) }

        val descriptionText = getString(R.string.privacyDescriptionText)
        val policyText = getString(R.string.privacy_policy)
        privacyDescription.text = descriptionText
        val link =
            Localization.getTermsAndConditions(this, restaurantCountryCode)
        // The filter ignores the matched text and returns the terms link, so every match of the
        // policy phrase links to that page.
        val transformFilter = Linkify.TransformFilter { _, _ -> link }
        // The policy string is compiled as a regular expression. With a null scheme and no match
        // filter, no prefix is added and no match is dropped.
        Linkify.addLinks(
            privacyDescription, Pattern.compile(policyText),
            null, null, transformFilter
        )
        privacyDescription.setLinkTextColor(
            ContextCompat.getColor(this,
            R.color.hintColor
        )
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_marketing_options
    }

    override fun bindViews() {
        super.bindViews()
        progressBarLayout = findViewById(R.id.progressBarLayout)
        smsCheckBox = findViewById(R.id.smsCheckBox)
        emailCheckBox = findViewById(R.id.emailCheckBox)
        pushCheckBox = findViewById(R.id.pushNotificationCheckBox)
        privacyDescription = findViewById(R.id.privacyDescriptionTextView)
    }

    override fun setListeners() {
        val backIconImageView = findViewById<ImageView>(R.id.backIconImageView)
        backIconImageView.setOnClickListener {
            onBackPressed()
        }
        // Back finishes with result code -6 and orders with -8, so the caller can tell the two
        // exits apart.
        backView.setOnClickListener { finishWithCancel(this) }
        ordersView.setOnClickListener { finishWithSkip(this) }
    }

    override fun applyTheme() {
        setupToolbar()
        val profileImageView = findViewById<ImageView>(R.id.profileImageView)
        val profileTextView = findViewById<TextView>(R.id.profileTextView)
        selectTab(profileImageView, profileTextView, R.drawable.ic_user_alt_solid)
        styleCheckBox(smsCheckBox)
        styleCheckBox(emailCheckBox)
        styleCheckBox(pushCheckBox)
    }

    @SuppressLint("RestrictedApi")
	private fun styleCheckBox(checkBox: AppCompatCheckBox) {
        // States are checked in order, and the first matching set decides the colour. A checked
        // box fails set 0, which requires not checked, matches set 1 and gets the primary colour.
        // An unchecked box matches set 0 and gets mid grey.
        val states = Array(2) { IntArray(1) }
        states[0] = intArrayOf(-android.R.attr.state_checked)
        states[1] = intArrayOf(android.R.attr.state_checked)
        val colorList = ColorStateList(states,
            intArrayOf(
                ContextCompat.getColor(this, R.color.midGray),
                AppSession.getPrimaryColor(this)
            )
        )
        checkBox.supportButtonTintList = colorList
    }

    override fun trackScreen() {
        AnalyticsManager.getInstance().trackScreen("Marketing options screen")
        FirebaseTracker.getInstance().trackScreen(this, "Marketing options screen")

    }

    /**
     * Sets a result with no data intent and closes the screen.
     */
    private fun finishWithCancel(activity: MarketingOptionsActivity) {
        activity.setResult(-6, null)
        activity.finish()
    }

    private fun finishWithSkip(activity: MarketingOptionsActivity) {
        activity.setResult(-8, null)
        activity.finish()
    }

    /**
     * Reads all three boxes, not only the one toggled, so each request carries the full set of
     * preferences.
     */
    private fun saveMarketingOptions(activity: MarketingOptionsActivity) {
        val optInRequest = OptInRequest()
        val communicationPreferences = CommunicationPreferences()
        communicationPreferences.sms = activity.smsCheckBox.isChecked
        communicationPreferences.email = activity.emailCheckBox.isChecked
        communicationPreferences.marketingPush = activity.pushCheckBox.isChecked
        optInRequest.optInOptions = communicationPreferences
        // Stays visible until one of the two callbacks hides it.
        activity.progressBarLayout.visibility = View.VISIBLE
        ApiManager.getInstance()
        ApiCalls.updateUser(
            activity, optInRequest,
            NetworkRequest.HttpMethod.patchCode,
            object : ResponseListener<ApiResult> {
                override fun onResponse(response: ApiResult) {
                    activity.progressBarLayout.visibility = View.GONE
                    // The stored profile changes only after the server accepts the update, and its
                    // values come from the request, not from the response.
                    applyMarketingSettings(activity, optInRequest)
                }

                override fun onError(errorCode: Int) {
                    activity.progressBarLayout.visibility = View.GONE
                    // On failure the stored profile is left as it was, and showError reports the
                    // code.
                    onRequestError(activity, errorCode)
                }
            }
        )
    }

    private fun applyMarketingSettings(
        activity: MarketingOptionsActivity,
        optInRequest: OptInRequest
    ) {
        // Reloads the profile at save time instead of using the copy from onCreate. If no profile
        // is stored, settings is null and that null is passed on to saveProfile.
        val settings = AppSession.loadProfile(activity)
        settings?.optInOptions = optInRequest.optInOptions
        AppSession.saveProfile(activity, settings)
    }

    private fun onRequestError(activity: MarketingOptionsActivity, errorCode: Int) {
        activity.showError(errorCode)
    }

    companion object
}
