/*
 * Runs the home screen, a three-tab shell that swaps the landing, reorder, profile and
 * restaurant-picker fragments into homeFrameLayout. onCreate reads the family model from the
 * intent and asks OrderHistoryViewModel for the order list. RestaurantsObserver copies each result
 * into the restaurants field and redraws the landing screen while tab 0 is open. The navigation
 * state lives in two fields: currentTab (0 landing or picker, 1 reorder, 2 profile) and
 * returnState (3 landing, 4 picker). Back presses, retries and activity results all route through
 * these fields. Each fragment is looked up by tag and only created when missing, so a reused
 * fragment keeps the arguments it was first given.
 */
package com.jalnetro.jalnetro.onboarding

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalnetro.jalnetro.BaseActivity
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.data.PickRestaurantFragment
import com.jalnetro.jalnetro.model.FamilyModel
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.model2.OrderHistory
import com.jalnetro.jalnetro.onboarding.home.HomeFragment
import com.jalnetro.jalnetro.onboarding.home.TableStateSource
import com.jalnetro.jalnetro.order.history.OrderHistoryViewModel
import com.jalnetro.jalnetro.order.reorder.ReorderFragment
import com.jalnetro.jalnetro.user.login.LoginActivity
import com.jalnetro.jalnetro.user.profile.ProfileFragment
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.Tagged
import com.jalnetro.jalnetro.view.DiscountDrawables

/**
 * Both the tab-bar listeners and the OnboardingCallback overrides end up in the same navigation
 * methods, so they share one set of state fields.
 */
class HomeActivity : BaseActivity(), OnboardingCallback,
    TableStateSource {
    override fun getLayoutId(): Int {
        return R.layout.activity_home
    }

    /**
     * Reloaded from AppSession in onCreate, onNext and after login. A null value means there is no
     * saved profile, so the profile tab opens the login screen instead.
     */
    var currentUser: UserAccount? = null

    /**
     * When this is 3, onRetry and back presses return to the landing screen; when it is 4, they
     * reopen the picker with restaurantMode. showLandingFragment and result 121 set it to 3, and
     * onItemSelected sets it to 4.
     */
    private var returnState= 3
    /**
     * Holds the last mode given to onItemSelected, so onRetry can replay it while returnState is
     * 4.
     */
    private var restaurantMode = 3

    /**
     * The observer redraws only on tab 0, and onBackPressed lets the activity close only from tab
     * 0.
     */
    private var currentTab = 0

    /**
     * Stays empty until the first emission. onLoadFinished uses that emptiness to choose between
     * showing the hint overlay and opening the reorder tab.
     */
    val  restaurants = ArrayList<OrderHistory>()

    private lateinit var familyModel: FamilyModel
    private lateinit var progressBarLayout: LinearLayout

    private lateinit var profileDetailsRedDot: ImageView

    private lateinit var reorderHintLayout: RelativeLayout

    private lateinit var viewModel: OrderHistoryViewModel

    /**
     * progressBarLayout and profileDetailsRedDot are lateinit fields assigned in bindViews, so
     * they must be bound before this method reaches them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The ViewModel is scoped to this activity, so it outlives configuration changes and keeps
        // its loaded data.
        viewModel = ViewModelProviders.of(this).get(OrderHistoryViewModel::class.java)
        resetNavigation()

        // The intent must carry this extra, because later code dereferences
        // familyModel.restaurants with !!.
        familyModel = intent.getParcelableExtra("family_model")

        currentUser = AppSession.loadProfile(this)
        // Returning and new users are logged as separate events, each sent to both trackers.
        if (currentUser != null) {
            AnalyticsManager.getInstance().logEventWithBundle("Home Returning Users", null)
            FirebaseTracker.getInstance().logEventSanitized("Home Returning Users")
            updateProfileDot()
        } else {
            AnalyticsManager.getInstance().logEventWithBundle("Home New Users", null)
            FirebaseTracker.getInstance().logEventSanitized("Home New Users")
        }

        // The spinner stays visible until RestaurantsObserver receives a non-null emission.
        progressBarLayout.visibility = View.VISIBLE
        // This local shadows the restaurants field: the family model's list is the input here, and
        // the field receives the result.
        val restaurants = familyModel.restaurants!!
        // The observer is bound to this activity's lifecycle. refresh() calls later emit through
        // this same observer.
        viewModel.loadOrders(this, restaurants).observe(this, RestaurantsObserver())
    }

    private inner class RestaurantsObserver : Observer<Any> {
        override fun onChanged(any: Any?) {
            // A null emission is ignored entirely. A Tagged whose value is null still hides the
            // spinner and may redraw, but it keeps the old list.
            val value = (any as Tagged<*>?)?.value as List<OrderHistory>?
            if (any != null){
                progressBarLayout.visibility = View.GONE
                if (value != null) {
                    // Each non-null emission is the whole order list, including those that follow
                    // refresh(), so it takes the place of the one held.
                    restaurants.clear()
                    restaurants.addAll(value)
                }

                // A refresh that arrives while the reorder or profile tab is open does not switch
                // away from that tab.
                if (currentTab == 0){
                    showLandingFragment()
                }
            }
        }
    }

    override fun bindViews() {
        super.bindViews()
        profileDetailsRedDot = findViewById(R.id.profileDetailsRedDot)
        progressBarLayout = findViewById(R.id.progressBarLayout)
        reorderHintLayout = findViewById(R.id.reorderHintLayout)
    }

    /**
     * Back maps to onRetry, profile to onNext and orders to onLoadFinished. The got-it button
     * dismisses the hint and moves the highlight back to the order tab.
     */
    override fun setListeners() {
        backView.setOnClickListener { onRetry() }
        profileView.setOnClickListener { onNext() }
        ordersView.setOnClickListener { onLoadFinished() }
        findViewById<LinearLayout>(R.id.gotItButton).setOnClickListener {
            reorderHintLayout.visibility = View.GONE
            highlightOrderTab()
        }
    }

    override fun onLoadStarted() {
        showLandingFragment()
    }

    /**
     * With no loaded orders, the landing screen stays, the hint overlay appears and the orders tab
     * is painted in the accent color, but currentTab stays 0. Otherwise the reorder tab opens as
     * tab 1.
     */
    override fun onLoadFinished() {

        if (restaurants.isEmpty()) {
            showLandingFragment()
            reorderHintLayout.visibility = View.VISIBLE
            val ordersImageView: ImageView = findViewById(R.id.ordersImageView)
            val ordersTextView: TextView = findViewById(R.id.ordersTextView)
            val accentColor = AppSession.getAccentColor(this)

            setTabState(
                ordersImageView,
                ordersTextView,
                accentColor,
                R.drawable.ic_reorder_solid
            )
        } else {
            val reorderBackground: Int = ContextCompat.getColor(this, R.color.reorderBackground)
            setTabBarColor(reorderBackground)
            currentTab = 1
            resetTabs()

            val ordersImageView: ImageView = findViewById(R.id.ordersImageView)
            val ordersTextView: TextView = findViewById(R.id.ordersTextView)
            selectTab(ordersImageView, ordersTextView, R.drawable.ic_reorder_solid)

            // A new ReorderFragment receives familyModel.restaurants, not the loaded order list. A
            // reused one keeps the arguments it was created with.
            var reorderFragment: ReorderFragment? =
                supportFragmentManager.findFragmentByTag("ReorderFragment") as ReorderFragment?
            if (reorderFragment == null) {
                val restaurants = familyModel.restaurants!!
                reorderFragment = ReorderFragment()
                val bundle = Bundle()
                bundle.putParcelableArrayList("restaurants", restaurants)
                reorderFragment.arguments = bundle
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.homeFrameLayout, reorderFragment!!, "ReorderFragment").commit()
        }
    }

    /**
     * Creating the fragment for the first time requires a non-empty familyModel.restaurants whose
     * first entry has a country code; otherwise get or !! throws. An existing fragment is
     * refreshed instead.
     */
    private fun showProfile() {
        currentTab = 2
        resetTabs()

        val profileImageView: ImageView = findViewById(R.id.profileImageView)
        val profileTextView: TextView = findViewById(R.id.profileTextView)
        selectTab(profileImageView, profileTextView, R.drawable.ic_user_alt_solid)
        var userProfileFragment: ProfileFragment? =
            supportFragmentManager.findFragmentByTag("UserProfileFragment") as ProfileFragment?
        if (userProfileFragment == null) {
            val restaurants = familyModel.restaurants!!
            val countryCode = restaurants[0].country?.code!!

            userProfileFragment = ProfileFragment()

            val bundle = Bundle()
            bundle.putString("country_code_key", countryCode)
            bundle.putParcelableArrayList("restaurant_list_key", restaurants)
            userProfileFragment.arguments = bundle
        } else {
            userProfileFragment.refreshProfile()
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.homeFrameLayout, userProfileFragment, "UserProfileFragment").commit()
    }

    /**
     * Resets to tab 0 with returnState 3, which makes later back presses and retries land here.
     */
    private fun showLandingFragment() {
        resetNavigation()

        currentTab = 0
        returnState = 3

        highlightOrderTab()

        var landingFragment =
            supportFragmentManager.findFragmentByTag("LandingScreenFragment") as HomeFragment?
        if (landingFragment == null) {
            landingFragment = HomeFragment.newInstance(familyModel, restaurants)
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.homeFrameLayout, landingFragment!!, "LandingScreenFragment").commit()
    }

    /**
     * From the picker (tab 0, returnState 4), back goes to the landing screen. From the landing
     * screen, it falls through to the default behavior. From tab 1 or 2, onRetry chooses the
     * landing screen or the picker based on returnState.
     */
    override fun onBackPressed() {
        if (currentTab == 0) {
            if (returnState == 4) {
                showLandingFragment()
                return
            }
            super.onBackPressed()
        } else {
            onRetry()
        }
    }

    /**
     * Records the mode and sets returnState 4 so onRetry can reopen the picker. A reused picker
     * keeps the mode_key it was created with.
     */
    override fun onItemSelected(mode: Int) {
        prepareNavigation()

        restaurantMode = mode

        currentTab = 0
        returnState = 4

        highlightOrderTab()

        var pickRestaurantFragment =
            supportFragmentManager.findFragmentByTag("PickRestaurantFragment") as PickRestaurantFragment?
        if (pickRestaurantFragment == null) {
            val restaurants = familyModel.restaurants!!
            pickRestaurantFragment = PickRestaurantFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("restaurant_list", restaurants)
            bundle.putInt("mode_key", mode)
            pickRestaurantFragment.arguments = bundle
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.homeFrameLayout, pickRestaurantFragment, "PickRestaurantFragment")
            .commit()
    }

    /**
     * Any returnState other than 3 or 4 does nothing, but only those two values are ever assigned.
     */
    override fun onRetry() {
        hideReorderHint()

        if (returnState == 3) {
            showLandingFragment()
        } else if (returnState == 4) {
            onItemSelected(restaurantMode)
        }
    }

    /**
     * Behaves like tapping the profile tab, after clearing the hint.
     */
    override fun onSkip() {
        hideReorderHint()
        onNext()
    }

    private fun hideReorderHint() {
        if (reorderHintLayout.visibility == View.VISIBLE){
            reorderHintLayout.visibility = View.GONE
        }
    }

    /**
     * The profile is reloaded on every call, so a login or logout since the last check is picked
     * up.
     */
    override fun onNext() {
        hideReorderHint()
        setOrdersTabInactive()
        currentUser = AppSession.loadProfile(this)
        if (currentUser != null) {
            prepareNavigation()
            showProfile()
            updateProfileDot()
        } else {
            launchLogin()
        }
    }

    private fun setOrdersTabInactive() {
        val ordersImageView: ImageView = findViewById(R.id.ordersImageView)
        setTabIcon(ordersImageView, R.drawable.ic_reorder_light, R.drawable.ic_reorder_solid)
        clearTabLabel(R.id.ordersTextView)
    }

    /**
     * TextUtils.isEmpty is true for null or "". For example, a name of "A" with a phone of ""
     * shows the dot; the dot is hidden when both are filled or when there is no profile.
     */
    fun updateProfileDot() {
        if (currentUser != null) {
            if (TextUtils.isEmpty(currentUser!!.name)
                || TextUtils.isEmpty(currentUser!!.phone)
            ) {
                profileDetailsRedDot.visibility = View.VISIBLE
            } else {
                profileDetailsRedDot.visibility = View.GONE
            }
        } else {
            profileDetailsRedDot.visibility = View.GONE
        }
    }

    /**
     * get(0) throws on an empty list, and !! throws when the list or the first country code is
     * null.
     */
    private fun launchLogin() {
        val intent = Intent(this, LoginActivity::class.java)

        val restaurants = familyModel.restaurants

        val countryCode = restaurants?.get(0)?.country?.code!!

        intent.putExtra("country_code_key", countryCode)
        intent.putExtra("navigation_bar_key", true)

        // 34 is matched in onActivityResult to tell this login result apart from others.
        startActivityForResult(intent, 34)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Tints the hint bubble with the accent color and the hint texts with the offer text color,
     * then redraws the tabs.
     */
    override fun applyTheme() {
        val textColor = AppSession.getOfferTextColor(this)

        val reorderBubbleLayout: LinearLayout = findViewById(R.id.reorderBubbleLayout)
        reorderBubbleLayout.background =
            DiscountDrawables.createTintedDrawable(
                this,
                R.drawable.ic_green_bubble,
                AppSession.getAccentColor(this)
            )

        findViewById<TextView>(R.id.reorderHintTitle).setTextColor(textColor)
        findViewById<TextView>(R.id.reorderHintDescription).setTextColor(textColor)
        findViewById<TextView>(R.id.reorderHintConfirmation).setTextColor(textColor)

        resetTabs()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 34 is the request code of the login screen started in launchLogin()
        if (requestCode == 34) {
            when (resultCode) {
                // With a profile present, the order list is reloaded and the profile tab opens.
                // Without one, the screen goes back through onRetry.
                RESULT_OK -> {
                    currentUser = AppSession.loadProfile(this)
                    if (currentUser != null) {
                        progressBarLayout.visibility = View.VISIBLE
                        viewModel.refresh(this, familyModel.restaurants!!)
                        updateProfileDot()
                        showProfile()
                    } else {
                        onRetry()
                    }
                }
                -6 -> onRetry()
                -8 -> onLoadFinished()
            }
        } else {
            // Result 121 resets returnState to 3. If no orders are loaded and a user exists, it
            // starts a refresh. With no user it returns before calling onRetry.
            when (resultCode) {
                121 -> {
                    returnState = 3
                    if (restaurants.isEmpty()) {
                        if (currentUser == null) {
                            return
                        }
                        progressBarLayout.visibility = View.VISIBLE
                        viewModel.refresh(this, familyModel.restaurants!!)
                    }
                    onRetry()
                }
            }
            // This runs independently of the when above it, for every result code other than 34.
            when (resultCode) {
                -6 -> onRetry()
            }
        }
    }

    /**
     * Redraws all tabs first, so only the order tab ends up selected.
     */
    private fun highlightOrderTab() {
        resetTabs()
        val orderImageView: ImageView = findViewById(R.id.orderImageView)
        val orderTextView: TextView = findViewById(R.id.orderTextView)
        selectTab(orderImageView, orderTextView, R.drawable.ic_utensils_solid)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up button behaves the same as the back tab.
            android.R.id.home -> {
                onRetry()
                true
            }
            else -> false
        }
    }

    override fun trackScreen() {
        AnalyticsManager.getInstance().trackScreen("Home Activity")
        FirebaseTracker.getInstance().trackScreen(this, "Home Activity")

        AnalyticsManager.getInstance().logEventWithBundle("Home screen", null)
        FirebaseTracker.getInstance().logEventSanitized("Home screen")
    }

    companion object {
        /**
         * onCreate reads the same key as a literal.
         */
        const val FAMILY_MODEL = "family_model"
    }
}
