/*
 * Shows a restaurant family's landing screen: logo, background, delivery and pick-up buttons, an
 * optional reorder button and an opening-hours error banner. The family and order history arrive
 * as fragment arguments, and the host activity must act as both TableStateSource and
 * OnboardingCallback. A ViewModel keeps the categorized family state and the first restaurant's
 * list model. State changes restyle the buttons and wire their clicks to open the menu directly or
 * to ask the host to switch mode 1 or 2. The delivery and takeaway flags are set while updating
 * the buttons and later decide whether time ranges are shown.
 */
package com.jalnetro.jalnetro.onboarding.home

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade
import com.jalnetro.jalnetro.BaseFragment
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.model.FamilyModel
import com.jalnetro.jalnetro.model2.OrderHistory
import com.jalnetro.jalnetro.model2.RestaurantDetails
import com.jalnetro.jalnetro.menu.activity.RestaurantMenuActivity
import com.jalnetro.jalnetro.onboarding.HomeActivity
import com.jalnetro.jalnetro.onboarding.OnboardingCallback
import com.jalnetro.jalnetro.onboarding.RestaurantInfoActivity
import com.jalnetro.jalnetro.data.model.RestaurantListModel
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.TimestampUtils
import com.jalnetro.jalnetro.view.AdvancedButton
import com.jalnetro.jalnetro.view.DiscountDrawables

class HomeFragment : BaseFragment() {

    private lateinit var deliverToMeButton: AdvancedButton
    private lateinit var pickItUpButton: AdvancedButton
    private lateinit var reorderButton: LinearLayout
    private lateinit var homeConstraintLayout: ConstraintLayout
    private lateinit var backgroundImage: ImageView
    private lateinit var logoImageLayout: ImageView
    private lateinit var reorderText: TextView
    private lateinit var familyModel: FamilyModel
    private lateinit var viewModel: TableStateViewModel
    private lateinit var changeFamilyInterface: TableStateSource
    private lateinit var homeNavigationInterface: OnboardingCallback
    private lateinit var restaurantInfoTextView: TextView
    private lateinit var errorLayout: RelativeLayout
    private lateinit var errorTextView: TextView

    /**
     * Copied from the observed state value and passed to the menu screen; stays 0 until the first
     * state arrives.
     */
    private var familyType: Int = 0
    /**
     * Both flags are only ever set to true, never cleared, so a later state update cannot switch
     * an option off.
     */
    private var deliveryAvailable = false
    private var isTakeAwayAvailable = false
    private var reorderHistory: ArrayList<OrderHistory>? = null

    override fun getLayoutId(): Int = R.layout.activity_home_screen

    companion object {
        /**
         * The bundle keys must match the ones read in onViewCreated, which needs "family_model" to
         * be present.
         */
        fun newInstance(restaurantModel: FamilyModel, ordersHistory: ArrayList<OrderHistory>): HomeFragment {
            val fragment = HomeFragment()
            val bundle = Bundle()
            bundle.putParcelable("family_model", restaurantModel)
            bundle.putParcelableArrayList("reorder_history", ordersHistory)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The host must implement both interfaces; if it lacks either one, attaching throws, so the
     * listeners can call the host without null checks.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is TableStateSource) {
            changeFamilyInterface = context
        } else {
            throw RuntimeException("$context must implement TableStateSource")
        }
        if (context is OnboardingCallback) {
            homeNavigationInterface = context
        } else {
            throw RuntimeException("$context must implement OnboardingCallback")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments are required: without them familyModel is never assigned and the Glide load
        // below throws on the uninitialized property.
        if (arguments != null) {
            familyModel = arguments!!.getParcelable("family_model")!!
            reorderHistory = arguments!!.getParcelableArrayList("reorder_history")
        }

        Glide.with(this)
            .load(familyModel.appLogoPath)
            .transition(withCrossFade())
            .into(logoImageLayout)

        Glide.with(this)
            .load(familyModel.realBackgroundPath)
            .transition(withCrossFade())
            .into(backgroundImage)

        // Both LiveData fields are created only once per ViewModel, so the categorized value
        // survives recreation and is not computed again.
        viewModel = ViewModelProviders.of(this).get(TableStateViewModel::class.java)
        val restaurants = familyModel.restaurants
        if (viewModel.tableState == null) {
            viewModel.tableState = MutableLiveData()
            viewModel.tableState!!.value = TableStateInfo.categorize(restaurants)
        }
        (viewModel.tableState as MutableLiveData<Int>).observe(this,
            Observer { familyInfo ->
                familyInfo?.let {
                    setFamilyType(familyInfo)
                    updateDeliveryButtons(restaurants, familyInfo)
                    applyReorderStyling()

                    // Value 1 loads the first restaurant and makes pick-up open the menu directly;
                    // value 2 makes pick-up ask the host for mode 2. Any other value only updates
                    // the buttons and styling.
                    when (familyInfo) {
                        1 -> {
                            loadRestaurants(restaurants!!)
                        }
                        2 ->
                            onTakeAwaySelected()
                    }
                }
            })
    }

    override fun bindViews(view: View) {
        homeConstraintLayout = view.findViewById(R.id.homeActivityConstraintLayout)
        deliverToMeButton = view.findViewById(R.id.deliverToMeButton)
        pickItUpButton = view.findViewById(R.id.pickItUpButton)
        backgroundImage = view.findViewById(R.id.backgroundImage)
        logoImageLayout = view.findViewById(R.id.logoImageLayout)
        errorTextView = view.findViewById(R.id.errorTextView)
        errorLayout = view.findViewById(R.id.errorLayout)
        reorderText = view.findViewById(R.id.reorderText)
        reorderButton = view.findViewById(R.id.reorderLayout)
        restaurantInfoTextView = view.findViewById(R.id.restaurantInfoTextView)
    }

    override fun setListeners(view: View) {
        // Tapping the error banner just hides it; nothing else clears it.
        errorLayout.setOnClickListener { errorLayout.visibility = View.GONE }
        // Returning true marks the long press as handled, so no other long-click handling runs on
        // the background.
        backgroundImage.setOnLongClickListener { consumeLongClick() }
        deliverToMeButton.setOnClickListener {
            // Intentionally does nothing
        }
        reorderButton.setOnClickListener { homeNavigationInterface.onLoadFinished() }
    }

    override fun setupViews(view: View) {
        // Sets the default colors; applyReorderStyling later overrides them when the reorder
        // button is shown.
        context?.let { ctx ->
            deliverToMeButton.setTextColor(AppSession.getTextColor(ctx))
            deliverToMeButton.setupBackground(AppSession.getPrimaryColor(ctx))
            pickItUpButton.setupBackground(ContextCompat.getColor(ctx, R.color.basketBackground))
        }
    }

    override fun trackScreen() {
        AnalyticsManager.getInstance().trackScreen("Landing screen")
        // The host is cast to HomeActivity, so this only works when that activity hosts the
        // fragment.
        activity?.let { host ->
            FirebaseTracker.getInstance().trackScreen(
                host as HomeActivity,
                "Landing screen"
            )
        }
    }

    private fun updateDeliveryButtons(
        restaurants: ArrayList<RestaurantDetails>?,
        familyInfo: Int
    ) {
        // Throws if the family has no restaurant list. An empty list leaves both flags false and
        // falls into the single-button branch below.
        restaurants!!.forEach {
            if (it.canDelivery) deliveryAvailable = true
            if (it.canTakeaway) isTakeAwayAvailable = true
        }

        // A single "order now" button is used when nothing delivers, or when family state 1 has
        // delivery but no takeaway. For example, delivery true, takeaway false and state 1 gives
        // the bike icon, the delivery-only text and a click that requests mode 1. Delivery false
        // and takeaway true gives the bag icon and pick-up-only text.
        if (!deliveryAvailable || (!isTakeAwayAvailable && familyInfo == 1)) {
            deliverToMeButton.setupText(getString(R.string.order_now))
            val description = getString(
                if (isTakeAwayAvailable) {
                    R.string.pick_up_only
                } else {
                    R.string.delivery_only
                }
            )
            deliverToMeButton.setupDescription(description)

            context?.let { ctx ->
                val icon: Drawable? = if (isTakeAwayAvailable) {
                    ContextCompat.getDrawable(ctx, R.drawable.ic_home_bags_shopping_light)
                } else {
                    ContextCompat.getDrawable(ctx, R.drawable.ic_bike_delivery)
                }
                deliverToMeButton.setupIcon(icon)
            }

            // This replaces the empty listener from setupListeners. With takeaway it picks up;
            // with delivery alone it lists the restaurants that deliver.
            deliverToMeButton.setOnClickListener {
                if (isTakeAwayAvailable) {
                    // In state 1 the restaurant model already exists in the ViewModel, so the menu
                    // opens at once; otherwise the host switches to mode 2.
                    if (familyInfo == 1) {
                        openRestaurantMenu()
                    } else {
                        navigateToMode(2)
                    }
                    AnalyticsManager.getInstance().logEvent(
                        "Delivery Screen", "Action",
                        "Collection selected"
                    )
                    FirebaseTracker.getInstance().logEventSanitized("Collection")
                } else {
                    navigateToMode(1)
                }
            }

            deliverToMeButton.visibility = View.VISIBLE
        } else {

            // Here delivery is available, so this check always passes. Pick-up is shown only when
            // takeaway exists; with state 2 and no takeaway, only the delivery button appears.
            if (deliveryAvailable) {
                deliverToMeButton.visibility = View.VISIBLE
                deliverToMeButton.setOnClickListener { navigateToMode(1) }
            }

            if (isTakeAwayAvailable) {
                pickItUpButton.visibility = View.VISIBLE
            }
        }

    }

    private fun applyReorderStyling() {
        context?.let {
            reorderText.setTextColor(AppSession.getOfferTextColor(it))
            reorderButton.background = DiscountDrawables.createTintedDrawable(
                it, R.drawable.home_button_background,
                AppSession.getOfferBackgroundColor(it)
            )

            // The reorder button needs a saved profile and at least one past order. When it shows,
            // both main buttons switch to the basket background so the reorder offer color stands
            // out.
            if (AppSession.loadProfile(it) != null && reorderHistory != null && reorderHistory!!.isNotEmpty()) {
                reorderButton.visibility = View.VISIBLE
                context?.let { ctx ->
                    deliverToMeButton.setupBackground(ContextCompat.getColor(ctx, R.color.basketBackground))
                    deliverToMeButton.setTextColor(ContextCompat.getColor(ctx, R.color.addOnsTabSelectedColor))

                    pickItUpButton.setupBackground(ContextCompat.getColor(ctx, R.color.basketBackground))
                    pickItUpButton.setTextColor(ContextCompat.getColor(ctx, R.color.addOnsTabSelectedColor))
                }
            } else {
                reorderButton.visibility = View.GONE
            }
        }
    }

    /**
     * Only the first restaurant of the family is used, so an empty list throws here.
     */
    private fun loadRestaurants(restaurants: ArrayList<RestaurantDetails>) {
        setupPickUpClick(1)
        context?.let { ctx ->
            if (viewModel.table == null) {
                viewModel.table = MutableLiveData()
                val restaurant = restaurants[0]
                viewModel.table!!.value = RestaurantListModel(ctx, restaurant)
            }
            (viewModel.table as MutableLiveData<RestaurantListModel>).observe(this,
                Observer { restaurantList ->
                    restaurantList?.let {
                        bindRestaurant(restaurantList)
                    }
                })
        }
    }

    private fun onTakeAwaySelected() {
        setupPickUpClick(2)
    }

    /**
     * Values other than 1 and 2 leave the pick-up button without a click action from this method.
     */
    private fun setupPickUpClick(familyInfo: Int) {
        when (familyInfo) {
            1 -> {
                pickItUpButton.setOnClickListener {
                    openRestaurantMenu()
                }
            }

            2 ->
                pickItUpButton.setOnClickListener {
                    navigateToMode(2)
                }
        }
    }

    private fun bindRestaurant(restaurantListModel: RestaurantListModel) {
        restaurantInfoTextView.visibility = View.VISIBLE
        // Passes the whole list model to the info screen under the same extra key the menu screen
        // uses.
        restaurantInfoTextView.setOnClickListener {
            context?.let { ctx ->
                val intent = Intent(ctx, RestaurantInfoActivity::class.java)
                intent.putExtra("restaurant_model", restaurantListModel)
                ctx.startActivity(intent)
            }
        }

        // Time ranges are shown only when both options exist; in the single-button layout the
        // availability text stays as the description.
        if (deliveryAvailable && isTakeAwayAvailable) {
            val description = getString(R.string.from_to_time)

            // If deliveryTime is 20, the arguments are "20" and "30". If it is null, both become the
            // text "null".
            val deliveryString = String.format(
                description, restaurantListModel.deliveryTime.toString(),
                restaurantListModel.deliveryTime?.plus(10).toString()
            )
            deliverToMeButton.setupDescription(deliveryString)
            // Unlike the delivery string, these values are not converted with toString, so how
            // they print depends on the specifiers in the from_to_time resource.
            val takeAwayString = String.format(
                description, restaurantListModel.takeAwayTime,
                restaurantListModel.takeAwayTime?.plus(10)
            )
            pickItUpButton.setupDescription(takeAwayString)
        }

        context?.let { ctx ->
            if (TimestampUtils.DateHelpers.isUnavailable(ctx, restaurantListModel)) {
                errorLayout.visibility = View.VISIBLE
                errorTextView.text = restaurantListModel.workHours
            }
        }

        // This check runs after the unavailability check, so an empty status message overwrites the
        // error text with "closed".
        if (TextUtils.isEmpty(restaurantListModel.workHours)) {
            errorLayout.visibility = View.VISIBLE
            errorTextView.text = getString(R.string.closed)
        }

    }

    @Suppress("SameParameterValue")
    private fun navigateToMode(familyInfo: Int) {
        // The fragment does not change screens itself; it hands the mode number to the host, which
        // handles navigation.
        homeNavigationInterface.onItemSelected(familyInfo)
    }

    private fun openRestaurantMenu() {
        // The table model exists only after state 1 has loaded a restaurant. Without it, or if its
        // value is null, the tap does nothing.
        val restaurantListModel = if (viewModel.table != null) {
            viewModel.table!!.value
        } else {
            null
        }
        if (restaurantListModel != null) {
            activity?.let { host ->
                RestaurantMenuActivity.trackSeeMenu()
                val intent = Intent(host, RestaurantMenuActivity::class.java)
                intent.putExtra("restaurant_model", restaurantListModel)
                intent.putExtra("family_type_key", familyType)
                // Started through the host activity, so the result for request code 12 goes to the
                // activity and not to this fragment.
                host.startActivityForResult(intent, 12)
            }
        }
    }

    private fun consumeLongClick(): Boolean {
        return true
    }

    private fun setFamilyType(familyInfo: Int) {
        familyType = familyInfo
    }

}
