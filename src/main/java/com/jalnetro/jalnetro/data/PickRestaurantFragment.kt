/*
 * Shows the family's restaurants, filtered to delivery or takeaway by the mode argument, in a
 * list, and opens the chosen restaurant's menu. onViewCreated filters the parcelable list from the
 * arguments. It builds the first list through RestaurantViewModel only when the view model has no
 * LiveData yet, then observes it with RestaurantsObserver. Each onResume and each pull-to-refresh
 * asks the view model to refetch, and the observer either fills the adapter or opens the error
 * screen. A selection goes straight to the menu when the saved basket is absent or belongs to the
 * same restaurant; otherwise ClearBasketDialog is shown first. Results from the launched
 * activities are passed to the host's OnboardingCallback.
 */
package com.jalnetro.jalnetro.data

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.jalnetro.jalnetro.BaseFragment
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.model2.RestaurantDetails
import com.jalnetro.jalnetro.dialog.ClearBasketDialog
import com.jalnetro.jalnetro.dialog.listener.DataListener
import com.jalnetro.jalnetro.error.ErrorScreenActivity
import com.jalnetro.jalnetro.menu.activity.RestaurantMenuActivity
import com.jalnetro.jalnetro.onboarding.HomeActivity
import com.jalnetro.jalnetro.onboarding.OnboardingCallback
import com.jalnetro.jalnetro.data.model.RestaurantListAdapter
import com.jalnetro.jalnetro.data.model.RestaurantListModel
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.Tagged

class PickRestaurantFragment : BaseFragment(), DataListener, RestaurantSelectListener {

    private lateinit var viewModel: RestaurantViewModel
    private var adapter: RestaurantListAdapter? = null
    private lateinit var homeNavigationInterface: OnboardingCallback
    private lateinit var restaurantsListRecyclerView: RecyclerView
    private lateinit var restaurants: ArrayList<RestaurantDetails>
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Filter mode from the arguments: 1 keeps delivery restaurants, 2 keeps takeaway restaurants,
     * and any other value keeps all of them.
     */
    private var mode = 0
    private lateinit var iconBack: ImageView
    private lateinit var progressBarLayout: LinearLayout
    private lateinit var appBar: AppBarLayout

    override fun getLayoutId(): Int {
        return R.layout.activity_pick_restaurant
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            mode = it.getInt("mode_key")
            // The arguments must carry restaurant_list; without it restaurants stays uninitialized
            // and the retainAll below throws.
            restaurants = it.getParcelableArrayList("restaurant_list")!!
        }

        // filter the list by delivery or takeaway
        restaurants.retainAll { RestaurantViewModel.offers(it, mode) }
        // The view model is scoped to this fragment, so it and its LiveData outlive a recreated
        // view.
        viewModel = ViewModelProviders.of(this).get(RestaurantViewModel::class.java)
        context?.let {
            // Only a new view model builds the list from the arguments; a recreated view reuses
            // the last posted value, which LiveData redelivers to the new observer.
            if (viewModel.restaurantsLiveData == null) {
                viewModel.restaurantsLiveData = MutableLiveData()
                viewModel.buildRestaurantList(it, restaurants)
            }
            // Observing with viewLifecycleOwner drops this observer when the view is destroyed, so
            // each new view adds exactly one.
            viewModel.restaurantsLiveData!!.observe(viewLifecycleOwner, RestaurantsObserver(restaurants))
        }
    }

    private fun showError(dataWrapper: Tagged<ArrayList<RestaurantListModel>>) {
        val intent = Intent(activity, ErrorScreenActivity::class.java)
        // Only called for an error wrapper, so code is non-null; it also serves as the request
        // code, so this result reaches the else branch of onActivityResult unless the code is 12.
        val code = dataWrapper.code!!
        intent.putExtra("error_code_key", code)
        startActivityForResult(intent, code)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setupViews(view: View) {
        context?.let {
            val primaryColor = AppSession.getPrimaryColor(it)
            // appBar must already be bound by bindViews, or this lateinit access throws.
            appBar.addOnOffsetChangedListener(AppBarOffsetListener())
            val activityToolbar = view.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)
            activityToolbar.setBackgroundColor(primaryColor)
            activityToolbar.setContentScrimColor(primaryColor)
            activityToolbar.setStatusBarScrimColor(primaryColor)
        }
    }

    /***
     * AppBarLayout offset change listener used to change styling of page when appBarLayout is expanded/collapsed
     */
    private inner class AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
            // The offset runs from 0 when fully expanded to -totalScrollRange when fully
            // collapsed. For example, with a range of 300 only an offset of -300 gives white, and
            // -150 still gives darkTextColor.
            val color = if (offset == appBarLayout.totalScrollRange * -1) {
                R.color.white // appBar collapsed
            } else {
                R.color.darkTextColor // appbar expanded
            }
            context?.let {
                iconBack.setColorFilter(ContextCompat.getColor(it, color), PorterDuff.Mode.SRC_IN)
            }
        }
    }


    override fun trackScreen() {
        AnalyticsManager.getInstance().trackScreen("Pick restaurant")
        activity?.let {
            // The host activity must be a HomeActivity, or this cast throws ClassCastException.
            FirebaseTracker.getInstance().trackScreen(it as HomeActivity, "Pick restaurant")
        }
        AnalyticsManager.getInstance().logEventWithBundle("Restaurants list", null)
        FirebaseTracker.getInstance().logEventSanitized("Restaurants list")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Failing fast here keeps homeNavigationInterface initialized for the back icon and the
        // result callbacks.
        if (context !is OnboardingCallback) {
            throw RuntimeException("$context must implement OnboardingCallback")
        }
        homeNavigationInterface = context
    }

    override fun onResume() {
        super.onResume()
        loadRestaurants()
    }

    private fun loadRestaurants() {
        // The guard skips the fetch until onViewCreated has created the view model; the progress
        // bar stays visible until the observer receives a wrapper.
        if (this::viewModel.isInitialized) {
            progressBarLayout.visibility = View.VISIBLE
            context?.let {
                viewModel.loadRestaurants(it, mode)
            }
        }
    }

    override fun setListeners(view: View) {
        iconBack.setOnClickListener {
            homeNavigationInterface.onLoadStarted()
        }

        swipeRefreshLayout.setOnRefreshListener {
            loadRestaurants()
            // The swipe spinner is cleared at once, and progressBarLayout shows the load instead.
            swipeRefreshLayout.isRefreshing = false
        }
    }

    override fun bindViews(view: View) {
        iconBack = view.findViewById(R.id.backIconImageView)
        appBar = view.findViewById(R.id.appBar)
        restaurantsListRecyclerView = view.findViewById(R.id.restaurantsListRecyclerView)
        progressBarLayout = view.findViewById(R.id.progressBarLayout)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        restaurantsListRecyclerView.layoutManager = LinearLayoutManager(context)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A menu result of RETRY_SESSION triggers onRetry. Any other request, such as the error
        // screen launched with its error code, that returns GO_INDEX_PAGE_CALLBACK triggers
        // onSkip; for example, request 500 with result 184 calls onSkip.
        if (requestCode == RESTAURANT_MENU_REQUEST) {
            if (resultCode == RETRY_SESSION) {
                homeNavigationInterface.onRetry()
            }
        } else if (resultCode == GO_INDEX_PAGE_CALLBACK) {
            homeNavigationInterface.onSkip()
        }
    }

    override fun onRestaurantSelected(restaurant: RestaurantListModel) {
        val basket = context?.let { AppSession.getBasket(it) }
        // A null basket, or one from the same restaurant, goes straight to the menu.
        if (basket != null && basket.restaurantId != restaurant.restaurantId) {
            // With no fragmentManager nothing is shown and the selection is dropped.
            fragmentManager?.let {
                val dialog = ClearBasketDialog()
                val argsBundle = Bundle()
                argsBundle.putString("restaurant_name", basket.restaurantName)
                argsBundle.putParcelable("restaurant_model", restaurant)
                dialog.arguments = argsBundle
                // The target fragment lets the dialog reach this fragment, whose DataListener
                // callback is onDataLoaded.
                dialog.setTargetFragment(this, 0)
                dialog.show(it, "ClearBasketDialog")
            }
        } else {
            startRestaurantMenu(restaurant)
        }
    }

    /**
     * Clears the saved basket before opening the restaurant the user chose over it; nothing
     * happens if the fragment is detached.
     */
    override fun onDataLoaded(openRestaurant: RestaurantListModel) {
        context?.let {
            AppSession.saveBasket(it, null)
            startRestaurantMenu(openRestaurant)
        }
    }

    private fun startRestaurantMenu(restaurant: RestaurantListModel) {
        AnalyticsManager.getInstance().logEventWithBundle("Restaurant selected", null)
        FirebaseTracker.getInstance().logEventSanitized("Restaurant selected")
        val intent = Intent(activity, RestaurantMenuActivity::class.java)
        intent.putExtra("restaurant_model", restaurant)
        intent.putExtra("family_type_key", 2)
        // The menu's result comes back under RESTAURANT_MENU_REQUEST, which routes RETRY_SESSION
        // to onRetry.
        startActivityForResult(intent, RESTAURANT_MENU_REQUEST)
    }


    /**
     * Requires a non-null list and an attached context; otherwise the local stays null and the
     * final !! throws NullPointerException.
     */
    private fun createAdapter(dataWrapper: Tagged<ArrayList<RestaurantListModel>>): RestaurantListAdapter {
        var adapter: RestaurantListAdapter? = null
        dataWrapper.value?.let {
            context?.let { cont ->
                adapter = RestaurantListAdapter(cont, it, this)
            }
        }
        return adapter!!
    }

    inner class RestaurantsObserver(private val restaurants: ArrayList<RestaurantDetails>) : Observer<Tagged<ArrayList<RestaurantListModel>>?> {
        override fun onChanged(dataWrapper: Tagged<ArrayList<RestaurantListModel>>?) {
            // A null wrapper is ignored and leaves the progress bar as it is.
            dataWrapper?.let {
                progressBarLayout.visibility = View.GONE
                // A null code marks success; any non-null code is an error code that opens the
                // error screen.
                if (it.code == null) {
                    // The first success creates the adapter. Later successes swap the list in
                    // place, and a null list leaves the shown rows unchanged; a recreated list
                    // view gets the adapter again.
                    if (adapter == null) {
                        adapter = createAdapter(it)
                        restaurantsListRecyclerView.adapter = adapter
                    } else {
                        if (restaurantsListRecyclerView.adapter !== adapter) restaurantsListRecyclerView.adapter = adapter
                        it.value?.let { restaurants ->
                            adapter!!.restaurantsList = restaurants
                            adapter!!.notifyDataSetChanged()
                        }
                    }
                } else {
                    showError(it)
                }
            }
        }
    }

    companion object {
        /**
         * The request code and the result codes exchanged with the menu activity and the error
         * screen activity.
         */
        private const val RESTAURANT_MENU_REQUEST = 12
        private const val GO_INDEX_PAGE_CALLBACK = 184
        private const val RETRY_SESSION = 121
    }
}
