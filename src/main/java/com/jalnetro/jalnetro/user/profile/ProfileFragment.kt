/*
 * Runs the user profile screen inside the host activity. It greets the user from the profile
 * stored in AppSession, shows a red dot when details are incomplete, and opens the order history,
 * profile details, payment methods and marketing screens for a result. onAttach must run first
 * because it captures the OnboardingCallback host, which refreshProfile hands control to when no
 * profile is stored. The arguments read in onViewCreated supply the country code and restaurant
 * list that the click handlers later need. Confirming the one-time push dialog sends the FCM token
 * through ApiCalls.updateUser. The callback then stores that token as the profile's message, which
 * stops the dialog's condition from matching again.
 */
package com.jalnetro.jalnetro.user.profile

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalnetro.jalnetro.BaseFragment
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.api.ApiManager
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.api.service.ApiCalls
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.model2.ApiResult
import com.jalnetro.jalnetro.model2.RestaurantDetails
import com.jalnetro.jalnetro.request.DeviceTokenRequest
import com.jalnetro.jalnetro.dialog.PushNotificationsDialog
import com.jalnetro.jalnetro.dialog.listener.PushNotificationsListener
import com.jalnetro.jalnetro.onboarding.HomeActivity
import com.jalnetro.jalnetro.onboarding.OnboardingCallback
import com.jalnetro.jalnetro.order.history.OrderHistoryActivity
import com.jalnetro.jalnetro.user.cards.PaymentMethodsActivity
import com.jalnetro.jalnetro.user.profile.details.ProfileDetailsActivity
import com.jalnetro.jalnetro.user.profile.logout.LogOutDialogFragment
import com.jalnetro.jalnetro.user.profile.logout.LogOutListener
import com.jalnetro.jalnetro.user.profile.marketing.MarketingOptionsActivity
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.Localization
import java.io.Serializable

/**
 * Implements both dialog listeners, so the dialogs it sets as targets call back into onConfirmed
 * and onLogOut here.
 */
class ProfileFragment : BaseFragment(),
    PushNotificationsListener, LogOutListener {

    /**
     * A null value means no profile is stored. refreshProfile reloads it on each call, and
     * updateRedDot and updateUserNameText read it.
     */
    private var userProfile: UserAccount? = null
    /**
     * This field and restaurants are set only from the arguments in onViewCreated. Reading them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var restaurantCountryCode: String
    private lateinit var restaurants: ArrayList<RestaurantDetails>
    private lateinit var progressBarLayout: LinearLayout
    private lateinit var homeNavigationInterface: OnboardingCallback
    private lateinit var userNameTextView: TextView
    private lateinit var userEmailTextView: TextView
    private lateinit var profileDetailsRedDot: ImageView
    override fun getLayoutId(): Int = R.layout.activity_user_profile
    override fun setupViews(view: View) {}
    override fun bindViews(view: View) {
        progressBarLayout = view.findViewById(R.id.progressBarLayout)
        userNameTextView = view.findViewById(R.id.userNameTextView)
        userEmailTextView = view.findViewById(R.id.userEmailTextView)
        profileDetailsRedDot = view.findViewById(R.id.profileDetailsRedDot)
    }

    /**
     * Casts the activity to HomeActivity, so any other host throws ClassCastException here.
     */
    override fun trackScreen() {
        AnalyticsManager.getInstance().logEventWithBundle("Profile", null)
        FirebaseTracker.getInstance().logEventSanitized("Profile")
        AnalyticsManager.getInstance().trackScreen("User profile screen")
        activity?.let {
            FirebaseTracker.getInstance().trackScreen(it as HomeActivity, "User profile screen")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val orderHistoryImageView = view.findViewById<ImageView>(R.id.orderHistoryImageView)
        // styling image drawables
        setStateIcon(orderHistoryImageView, R.drawable.ic_receipt_light, R.drawable.ic_receipt_solid)

        val orderHistoryTextView = view.findViewById<TextView>(R.id.orderHistoryTextView)
        styleTextView(orderHistoryTextView)

        val profileDetailsImageView = view.findViewById<ImageView>(R.id.profileDetailsImageView)
        // styling image drawables
        setStateIcon(profileDetailsImageView, R.drawable.ic_user_light, R.drawable.ic_user_solid)

        val profileDetailsTextView = view.findViewById<TextView>(R.id.profileDetailsTextView)
        styleTextView(profileDetailsTextView)

        val paymentMethodImageView = view.findViewById<ImageView>(R.id.paymentMethodImageView)
        // styling image drawables
        setStateIcon(paymentMethodImageView, R.drawable.ic_credit_card_blank_light, R.drawable.ic_credit_card_blank_solid)

        val paymentMethodTextView = view.findViewById<TextView>(R.id.paymentMethodTextView)
        styleTextView(paymentMethodTextView)

        // If arguments is null, neither lateinit field is set. A missing key makes the non-null
        // assertion throw NullPointerException.
        arguments?.apply {
            restaurantCountryCode = getString("country_code_key")!!
            restaurants = getParcelableArrayList("restaurant_list_key")!!
        }

        // Called last, after the views are bound and the arguments are read, because it updates
        // those views and may hand control to the host.
        refreshProfile()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails as soon as the fragment is attached to a host that lacks OnboardingCallback,
        // rather than later when onNext or onRetry is first needed.
        if (context is OnboardingCallback) {
            homeNavigationInterface = context
        } else {
            throw RuntimeException("$context must implement HomeNavigationInterface")
        }
    }

    /**
     * Reloads the stored profile and updates the red dot. With a profile, it fills in the greeting
     * and may offer push notifications. Without one, it passes control to the host.
     */
    fun refreshProfile() {
        context?.let { context ->
            userProfile = AppSession.loadProfile(context)
            updateRedDot()

            userProfile?.let {
                updateUserNameText()
                // An empty message means ProfileRequestCallback has not yet stored a token in this
                // profile.
                if(TextUtils.isEmpty(it.message)) {
                    val isRequested = AppSession.isLoginTokenRequested(context)
                    if(!isRequested) {
                        // The flag is set before the dialog is shown, so later refreshes skip the
                        // dialog whether the user confirms or dismisses it.
                        AppSession.setLoginTokenRequested(context, true)
                        fragmentManager?.let {
                            PushNotificationsDialog().let { dialogFragment ->
                                dialogFragment.setTargetFragment(this, 0)
                                dialogFragment.show(it, "PushNotificationsDialog")
                            }
                        }
                    }
                }
            } ?: run {
                // No stored profile, for example right after onLogOut clears the session, so the
                // host moves on through onNext.
                homeNavigationInterface.onNext()
            }
        }
    }

    /**
     * Asserts that userProfile is non-null. The only caller invokes this inside userProfile?.let,
     * which guarantees it.
     */
    private fun updateUserNameText() {
        val user = userProfile!!
        if(TextUtils.isEmpty(user.name)) {
            userNameTextView.text = getString(R.string.welcome)
        } else {
            // The R.string.hi_user format string receives the name as its single argument. An
            // empty name falls back to the plain welcome text.
            val string = getString(R.string.hi_user)
            val greeting = String.format(string, user.name)
            userNameTextView.text = greeting
        }

        userEmailTextView.text = user.email
    }

    /**
     * The dot shows only when a profile exists and its name or phone is empty. For example, name
     * "Ana" with phone "" shows the dot, and no profile hides it.
     */
    private fun updateRedDot() {
        userProfile?.let {
            if(!TextUtils.isEmpty(it.name) && !TextUtils.isEmpty(it.phone)) {
                profileDetailsRedDot.visibility = View.GONE
            } else {
                profileDetailsRedDot.visibility = View.VISIBLE
            }
        } ?: run {
            profileDetailsRedDot.visibility = View.GONE
        }
    }

    override fun setListeners(view: View) {
        view.findViewById<LinearLayout>(R.id.orderHistoryLayout).setOnClickListener({ openOrderHistory() })
        view.findViewById<LinearLayout>(R.id.profileDetailsLayout).setOnClickListener({ openProfileDetails() })
        view.findViewById<LinearLayout>(R.id.paymentMethodsLayout).setOnClickListener({ openPaymentMethods() })
        view.findViewById<TextView>(R.id.logOutTextView).setOnClickListener({ showLogOutDialog() })
        view.findViewById<TextView>(R.id.marketingPreferencesTextView).setOnClickListener({ openMarketingOptions() })
        // The privacy link URL comes from Localization using the country code read from the
        // arguments.
        view.findViewById<TextView>(R.id.privacyPolicyTextView).setOnClickListener({
            val url = context?.let { context ->
                Localization.getTermsAndConditions(context, restaurantCountryCode)
            }
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        })
        view.findViewById<TextView>(R.id.termsOfUseTextView).setOnClickListener({
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_and_conditions_link))))
        })
    }

    /**
     * The session is cleared before refreshProfile so that it finds no profile and calls onNext.
     * The HomeActivity's restaurants and user are then reset.
     */
    override fun onLogOut() {
        context?.let {
            AppSession.clearSession(it)
            refreshProfile()
        }
        activity?.let {
            val homeActivity = it as HomeActivity
            homeActivity.restaurants.clear()
            homeActivity.currentUser = null
            homeActivity.updateProfileDot()
        }
    }

    /**
     * Request 191 gets its own branch. For every other request, only -6 and -8 are forwarded to
     * the host. updateRedDot runs afterwards on every path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 191: returning from the profile details screen
        if (requestCode == 191) when (resultCode) {
            -8 -> homeNavigationInterface.onLoadFinished()
            -6 -> homeNavigationInterface.onRetry()
            else -> {
                // The profile is read again first, so the host gets the edited one.
                refreshProfile()
                activity?.let {
                    val homeActivity = it as HomeActivity
                    // currentUser is assigned even when the reloaded profile is null, but
                    // updateProfileDot runs only for a non-null profile.
                    homeActivity.currentUser = userProfile
                    userProfile?.let {
                        homeActivity.updateProfileDot()
                    }
                }
            }
        } else {
            if(resultCode == -6) {
                homeNavigationInterface.onRetry()
            } else if(resultCode == -8){
                homeNavigationInterface.onLoadFinished()
            }
        }

        updateRedDot()
    }

    /**
     * Shows the progress layout until ProfileRequestCallback hides it in either outcome. The token
     * is null if the fragment has no context.
     */
    override fun onConfirmed() {
        progressBarLayout.visibility = View.VISIBLE

        val token = context?.let {
            AppSession.getFcmToken(it)
        }
        val request = DeviceTokenRequest(token)
        context?.let {
            ApiManager.getInstance()
            ApiCalls.updateUser(it, request, 1, ProfileRequestCallback(it, this, request, token))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds the fragment, context, request and token so the response can update both the UI and
     * the stored profile. The content of the ApiResult is not read.
     */
    class ProfileRequestCallback(val context: Context, val profileFragment: ProfileFragment,
                                 val request: DeviceTokenRequest, val token: String?) :
        ResponseListener<ApiResult> {
        override fun onResponse(response: ApiResult) {
            profileFragment.progressBarLayout.visibility = View.GONE

            // Reloads the profile and sets its message to the sent token, which is what
            // refreshProfile checks for emptiness.
            val user = AppSession.loadProfile(context)
            user?.apply {
                message = token
            }
            AppSession.saveProfile(context, user)
        }

        override fun onError(errorCode: Int) {
            profileFragment.progressBarLayout.visibility = View.GONE
        }
    }

    /**
     * ColorStateList uses the first state set that matches. The negated state_pressed matches when
     * not pressed, giving the dark text colour. Pressed text takes the primary colour.
     */
    private fun styleTextView(view: TextView) {
        context?.let {
            val states = arrayOf(
                intArrayOf(-android.R.attr.state_pressed), // default
                intArrayOf(android.R.attr.state_pressed)   // pressed
            )

            val colors = intArrayOf(
                ContextCompat.getColor(it, R.color.darkTextColor),       // default
                AppSession.getPrimaryColor(it)      // pressed
            )

            view.setTextColor(ColorStateList(states, colors))
        }
    }

    /**
     * StateListDrawable also uses the first match. The empty state array matches every state, so
     * it must be added after the pressed state, or the solid icon would never show.
     */
    private fun setStateIcon(imageView: ImageView, lightRes: Int, solidRes: Int) {
        context?.let {
            val primaryColor = AppSession.getPrimaryColor(it)

            val selectorDrawable = StateListDrawable()

            val solidDrawable = it.getDrawable(solidRes)
            // SRC_IN keeps the solid icon's alpha shape and replaces its colours with the primary
            // colour.
            solidDrawable?.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN)

            selectorDrawable.addState(intArrayOf(android.R.attr.state_pressed), solidDrawable)
            selectorDrawable.addState(intArrayOf(), it.getDrawable(lightRes)) // default state

            imageView.setImageDrawable(selectorDrawable)
        }
    }

    private fun openOrderHistory() {
        val intent = Intent(activity,  OrderHistoryActivity::class.java)
        // ArrayList implements Serializable, so this cast succeeds and passes the whole list as
        // one extra.
        intent.putExtra("restaurant_list_key", restaurants as Serializable)
        startActivityForResult(intent, 186)
    }

    private fun openProfileDetails() {
        val intent = Intent(activity,  ProfileDetailsActivity::class.java)
        startActivityForResult(intent, 191)
    }

    private fun openPaymentMethods() {
        val intent = Intent(activity, PaymentMethodsActivity::class.java)
        // Indexes the first restaurant, so the restaurant list from the arguments must not be
        // empty.
        intent.putExtra("restaurant_id", restaurants[0].restaurantId)
        startActivityForResult(intent, 1993)
    }

    private fun showLogOutDialog() {
        LogOutDialogFragment().let { dialogFragment ->
            dialogFragment.setTargetFragment(this, 0)
            fragmentManager?.let {
                dialogFragment.show(it, "LogOutDialog")
            }
        }
    }

    private fun openMarketingOptions() {
        val intent = Intent(activity, MarketingOptionsActivity::class.java)
        // Passes on the same country code that was read from this fragment's arguments.
        intent.putExtra("country_code_key", restaurantCountryCode)
        startActivityForResult(intent, 189)
    }

    companion object
}
