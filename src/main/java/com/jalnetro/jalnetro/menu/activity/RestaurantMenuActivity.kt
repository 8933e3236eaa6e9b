/*
 * Shows one restaurant's menu as a scrolling list, lets the user add dishes to a basket, and hands
 * the basket back to the caller on exit. onCreate reads the restaurant from the intent, shows a
 * status banner, creates MenuViewModel and calls reloadMenu. reloadMenu observes
 * viewModel.loadMenu: an error code goes to showError, otherwise setupMenu builds the flat
 * CartItem row list and setupBasket publishes the basket LiveData. Its BasketObserver copies
 * basket quantities into those rows. Dishes without add-ons go straight into the basket, while
 * dishes with add-ons open AddOnActivity and come back through onActivityResult with request 27.
 */
package com.jalnetro.jalnetro.menu.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.addon.activity.AddOnActivity
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.basket.BasketPricing
import com.jalnetro.jalnetro.basket.model.BasketModel
import com.jalnetro.jalnetro.data.model.RestaurantListModel
import com.jalnetro.jalnetro.menu.MenuViewModel
import com.jalnetro.jalnetro.menu.adapter.MenuAdapter
import com.jalnetro.jalnetro.menu.adapter.MenuItemListener
import com.jalnetro.jalnetro.menu.model.CartItem
import com.jalnetro.jalnetro.menu.model.CategoryModel
import com.jalnetro.jalnetro.menu.model.MenuItemModel
import com.jalnetro.jalnetro.menu.display.CategoryTiles
import com.jalnetro.jalnetro.menu.display.MenuItemBuilder
import com.jalnetro.jalnetro.menu.display.MenuItemFilters
import com.jalnetro.jalnetro.menu.display.MenuSorter
import com.jalnetro.jalnetro.model.MenuCategoryList
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.TimestampUtils
import com.jalnetro.jalnetro.util.Localization
import com.jalnetro.jalnetro.util.VibrationUtils
import com.jalnetro.jalnetro.view.list.MenuItemDecoration

class RestaurantMenuActivity : RestaurantInfoView(), MenuItemListener, MenuItemDecoration.MenuDecorationListener {
    /**
     * Flat rows shared by the adapter, replaceMenuItem and BasketObserver: row 0 is the restaurant
     * header with top categories and the last row is an empty spacer. Being lateinit, it throws if
     * read before setupMenu has run.
     */
    private lateinit var restaurantMenuModelList: ArrayList<CartItem>
    /**
     * Blocks a second AddOnActivity launch from repeated taps until onResume clears it.
     */
    private var addOnOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        val restaurantModel: RestaurantListModel = intent.getParcelableExtra("restaurant_model")

        restaurant = restaurantModel

        okTextView.setOnClickListener(RestaurantMenuBaseActivity.ErrorLayoutDismissListener(this))

        // The three checks run in order and each overwrites the banner text, so pre-order beats an
        // empty-hours "closed", which beats the unavailable work-hours text.
        if (TimestampUtils.isUnavailable(this, restaurant)) {
            errorLayout.visibility = View.VISIBLE
            errorTextView.text = restaurant.workHours
        }
        if (TextUtils.isEmpty(restaurant.workHours)) {
            errorLayout.visibility = View.VISIBLE
            errorTextView.text = getString(R.string.closed)
        }
        if (TimestampUtils.isPreOrder(this, restaurant)) {
            var errorStatus = getString(R.string.restaurant_preorder_string)
            errorStatus = String.format(errorStatus, restaurant.statusDetail)
            errorLayout.visibility = View.VISIBLE
            errorTextView.text = errorStatus
        }
        // The view model must exist before reloadMenu, because loadMenu reads it.
        viewModel = ViewModelProviders.of(this).get(MenuViewModel::class.java)

        reloadMenu()
    }

    private fun reloadMenu() {
        // The spinner stays up until the observer gets a non-null resource.
        progressBarLayout.visibility = View.VISIBLE
        loadMenu(restaurant)
        showOrderReadyTime(restaurant)
    }

    private fun showOrderReadyTime(restaurantModel: RestaurantListModel) {
        bindRestaurant(restaurantModel)
        restaurantName.text = restaurantModel.name
    }

    private fun loadMenu(restaurantModel: RestaurantListModel) {
        viewModel.loadMenu(this, restaurantModel.restaurantId.toString()).observe(this@RestaurantMenuActivity, Observer { providersResource ->
            if (providersResource == null) {
                // A null emission is ignored and leaves the spinner visible.
                return@Observer
            }

            progressBarLayout.visibility = View.GONE

            // A non-null code means failure and is shown as an error; otherwise value must be
            // non-null, or the !! throws.
            if (providersResource.code != null) {
                val path = providersResource.code
                setCurrentPosition(this@RestaurantMenuActivity, path!!)
            } else {
                setupMenu(this@RestaurantMenuActivity, restaurantModel, providersResource.value!!)
                // The caller's basket extra is only used if the view model has no basket yet; see
                // setupBasket.
                setupBasket(this@RestaurantMenuActivity, this@RestaurantMenuActivity.intent.getParcelableExtra("basket_item_key"))
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request 27 is the AddOnActivity launch from onItemSelected; the configured dish comes
        // back under "menu_item_key".
        if (requestCode == 27) {
            if (resultCode == Activity.RESULT_OK) {
                // data!! throws if a RESULT_OK arrives without an intent.
                val menuItem: MenuItemModel = data!!.getParcelableExtra("menu_item_key")
                viewModel.addMenuItem(this, menuItem)
                updateMenuItem(menuItem)
            }
        } else if (requestCode == 34) {
            if (resultCode == Activity.RESULT_OK) {
                val basketModel: BasketModel? = data!!.getParcelableExtra("basket_item_key")
                viewModel.updateBasket(this, basketModel)
                syncBasketQuantities(basketModel, restaurantMenuModelList)
                restaurantMenuAdapter.setItems(restaurantMenuModelList)
                updateBasketText()
            }
            // Result code 121 is passed up to this activity's caller and closes the menu as well.
            if (resultCode == 121) {
                setResult(121)
                finish()
            }
        } else {
            // For any other request, OK reloads the menu; anything else closes with result -6.
            if (resultCode == Activity.RESULT_OK) {
                reloadMenu()
            } else {
                setResult(-6, null)
                finish()
            }
        }
    }

    override fun showCategoryList(position: Int) {
        showCategories(position)
    }

    override fun onCountChanged(position: Int) {
        // A position of -1 opens the category list instead of scrolling.
        if (position == -1) {
            showCategories(-1)
        } else {
            scrollToPosition(position)
        }
    }

    override fun onItemSelected(menuItem: MenuItemModel) {
        val context = this@RestaurantMenuActivity
        // A null or empty add-on list means the dish needs no choices and is added at once.
        if (menuItem.addons == null || menuItem.addons!!.isEmpty()) {
            VibrationUtils.vibrate(context)
            viewModel.addMenuItem(context, menuItem)
            updateMenuItem(menuItem)
        } else {
            VibrationUtils.vibrate(context)
            // Only the first tap until the next onResume opens the add-on screen.
            if (!addOnOpened) {
                AddOnActivity.start(this@RestaurantMenuActivity,
                        menuItem,
                        restaurant.location,
                        27)
                addOnOpened = true
            }
        }
    }

    /**
     * The basket text is refreshed before the matching row's count is replaced and the adapter is
     * given the list again.
     */
    private fun updateMenuItem(menuItem: MenuItemModel) {
        updateBasketText()
        replaceMenuItem(menuItem)
        restaurantMenuAdapter.setItems(restaurantMenuModelList)
    }

    override fun onResume() {
        super.onResume()
        addOnOpened = false
    }

    /**
     * Only option-item rows are checked; the first row with the same menuItemId gets the new
     * count, and the loop stops there.
     */
    private fun replaceMenuItem(menuItem: MenuItemModel) {
        for (cartItem in restaurantMenuModelList) {
            if (MenuItemBuilder.isOptionItem(cartItem)) {
                val listMenuItem = cartItem.item
                if (listMenuItem!!.menuItemId == menuItem.menuItemId) {
                    listMenuItem.numberOfItemsInBasket = menuItem.numberOfItemsInBasket
                    break
                }
            }
        }
    }

    override fun trackScreen() {
        // The screen is logged under the same name to both trackers, followed by a "Menu" event.
        AnalyticsManager.getInstance().trackScreen("Restaurant menu")
        FirebaseTracker.getInstance().trackScreen(this, "Restaurant menu")
        AnalyticsManager.getInstance().logEventWithBundle("Menu", null)
        FirebaseTracker.getInstance().logEventSanitized("Menu")
    }

    /**
     * Back closes the open info panel first, then the category list, and only then leaves or
     * scrolls.
     */
    override fun onBackPressed() {
        if (restaurantInfo.visibility == View.VISIBLE) {
            hideRestaurantInfo()
            return
        }
        if (restaurantCategories.visibility == View.VISIBLE) {
            hideCategories()
            return
        }
        // When the first row is at the top, the current basket is returned to the caller with RESULT_OK.
        if (menuLayoutManager.findFirstVisibleItemPosition() == 0) {
            val intent = Intent()
            intent.putExtra("basket_item_key", viewModel.getBasket())
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            // Scrolled down, back only scrolls to the top; a second press then returns the basket.
            smoothScrollToTop()
        }
    }

    /**
     * Keeps a direct reference to the activity. It is registered with the activity as lifecycle
     * owner in setupBasket.
     */
    class BasketObserver : Observer<BasketModel> {
        private val activity: RestaurantMenuActivity

        constructor(activity: RestaurantMenuActivity) {
            this.activity = activity
        }

        override fun onChanged(o: BasketModel?) {
            val basketModel = o
            // Both the basket and its items must be non-null or the !! throws; an empty item list
            // hides the basket button.
            if (basketModel!!.items!!.isNotEmpty()) {
                //View Basket
                activity.updateBasketText()
                //Show basket
                activity.basketButton.visibility = View.VISIBLE

                activity.basketPriceTextView.text = Localization.formatPrice(basketModel.totalPrice, activity.restaurant.location, false)
                syncBasketQuantities(basketModel, getMenuModelList(activity))
                activity.restaurantMenuAdapter.setItems(getMenuModelList(activity))
            } else {
                activity.basketButton.visibility = View.GONE
            }
        }
    }

    companion object {

        fun trackSeeMenu() {
            //Analytics
            AnalyticsManager.getInstance().logEventWithBundle("See menu", null)
            // Logs the "See menu" event to both trackers.
            FirebaseTracker.getInstance().logEventSanitized("See menu")
        }

        fun getMenuModelList(activity: RestaurantMenuActivity): ArrayList<CartItem> {
            return activity.restaurantMenuModelList
        }

        fun setCurrentPosition(activity: RestaurantMenuActivity, position: Int) {
            // Passes the resource's code on to showError.
            activity.showError(position)
        }

        fun setupMenu(activity: RestaurantMenuActivity, restaurantModel: RestaurantListModel, categoryList: MenuCategoryList) {
            val context = activity
            activity.restaurantMenuModelList = ArrayList()
            // Index 0 is reserved now and replaced once the top categories can be computed from
            // the built rows.
            activity.restaurantMenuModelList.add(CartItem()) // Placeholder for top categories

            MenuSorter.sortCategories(categoryList)

            for (category in categoryList) {
                // Categories with null or no items get no header row.
                if (category.menuItems == null || category.menuItems!!.isEmpty()) {
                    continue
                }
                activity.restaurantMenuModelList.add(CartItem(category))

                // When buildMenuItems returns false, the header just appended is removed, so no
                // header is left without dishes.
                if (!MenuItemBuilder.buildMenuItems(context, category, restaurantModel.location, activity.restaurantMenuModelList)) {
                    activity.restaurantMenuModelList.removeAt(activity.restaurantMenuModelList.size - 1)
                }
            }
            val topCategories = CategoryTiles.getTopCategories(activity.restaurantMenuModelList)
            if (!topCategories.isNullOrEmpty()) {
                // An odd tile count is padded with an empty CategoryModel, so 5 tiles become 6; an
                // empty or null result is left as is.
                val next = topCategories.size % 2
                if (next != 0) {
                    topCategories.add(CategoryModel())
                }
            }
            activity.restaurantMenuModelList[0] = CartItem(restaurantModel, topCategories)
            activity.restaurantMenuModelList.add(CartItem(0.toByte()))//Empty view at the end of list

            val categoryItems = MenuItemFilters.filterCategoryItems(activity.restaurantMenuModelList)
            // The category list is derived from the finished rows, and its size is handed to
            // MenuAdapter.
            activity.categories = MenuItemFilters.toCategoryItems(categoryItems)
            activity.initCategoryAdapter()

            activity.restaurantMenuAdapter = MenuAdapter(
                    context,
                    activity,
                    activity.categories.size,
                    activity.restaurantMenuModelList)

            activity.menuRecyclerView.adapter = activity.restaurantMenuAdapter
            // A reloaded menu takes the place of the decoration of the one before.
            while (activity.menuRecyclerView.itemDecorationCount > 0) activity.menuRecyclerView.removeItemDecorationAt(0)
            // A new decoration bound to the new adapter is added, so the old one must have been
            // removed first.
            activity.menuRecyclerView.addItemDecoration(MenuItemDecoration(activity.menuRecyclerView, activity.restaurantMenuAdapter, activity))
        }

        fun setupBasket(activity: RestaurantMenuActivity, basketItem: BasketModel?) {
            val viewModel = activity.viewModel
            val context = activity
            val restaurantModel = activity.restaurant

            // The basket is built only once per view model. A ViewModelProviders view model
            // outlives configuration changes, so on recreation the intent basket and the stored
            // basket are both ignored.
            if (viewModel.basket == null) {

                viewModel.basket = MutableLiveData<BasketModel>()

                var basket: BasketModel? = basketItem
                if (basket == null) {
                    // The order is the intent's basket, then the session's stored basket, then a
                    // new empty one.
                    basket = AppSession.getBasket(context)
                    // A stored basket is reused only for the same restaurant and for 20 minutes
                    if (basket == null
                            || basket.restaurantId != restaurantModel.restaurantId
                            || System.currentTimeMillis() - basket.basketTimeStamp >= 1200000) {
                        // For example, a basket stored 25 minutes ago has an age of 1500000 ms,
                        // which is at least 1200000, so a new empty basket replaces it.
                        basket = BasketModel(restaurantModel)
                        basket.setItems(ArrayList())
                    }
                }
                // Prices are recalculated before publishing, so observers never see stale totals.
                basket?.let { BasketPricing.recalculateBasket(context, it) }
                // setValue delivers the basket to the observer that is added right after, since
                // LiveData replays its current value to new active observers.
                viewModel.basket!!.setValue(basket)
            }
            (viewModel.basket as MutableLiveData<BasketModel>).observe(activity, RestaurantMenuActivity.BasketObserver(activity))
        }

    }

}
