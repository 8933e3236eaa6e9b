/*
 * Shared base for the restaurant menu screens. It binds the views of one fixed layout and tints
 * the checkout bar and basket labels with session colors. It drives a snapping menu list whose
 * scrolls also collapse or expand the app bar. Subclasses must assign viewModel and restaurant
 * before updateBasketText runs or the basket button is tapped, because both read those lateinit
 * fields. A tap on the basket opens BasketActivity with the current basket and restaurant, and the
 * companion reconciles menu item counts with a basket model.
 */
package com.jalnetro.jalnetro.menu.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.jalnetro.jalnetro.BaseLayoutActivity
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.basket.activity.BasketActivity
import com.jalnetro.jalnetro.basket.model.BasketModel
import com.jalnetro.jalnetro.data.model.RestaurantListModel
import com.jalnetro.jalnetro.menu.MenuViewModel
import com.jalnetro.jalnetro.menu.adapter.MenuAdapter
import com.jalnetro.jalnetro.menu.model.CartItem
import com.jalnetro.jalnetro.menu.display.MenuItemBuilder
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.VibrationUtils
import com.jalnetro.jalnetro.view.SnappingLinearLayoutManager

abstract class RestaurantMenuBaseActivity : BaseLayoutActivity() {
    protected lateinit var basketButton: LinearLayout
    lateinit var errorLayout: LinearLayout
    lateinit var errorTextView: TextView
    lateinit var okTextView: TextView
    protected lateinit var basketPriceTextView: TextView
    protected lateinit var restaurantName: TextView
    protected lateinit var basketTextView: TextView
    private lateinit var backIconImageView: ImageView
    protected lateinit var progressBarLayout: LinearLayout

    protected lateinit var menuRecyclerView: RecyclerView
    protected lateinit var restaurantMenuAdapter: MenuAdapter
    protected lateinit var menuLayoutManager: SnappingLinearLayoutManager

    protected lateinit var viewModel: MenuViewModel
    protected lateinit var restaurant: RestaurantListModel

    /**
     * Final, so every subclass inflates the same layout; every findViewById here and in the
     * subclasses relies on it.
     */
    final override fun getLayoutId() = R.layout.activity_restaurant_menu

    override fun bindViews() {
        restaurantName = findViewById(R.id.restaurantName)
        errorTextView = findViewById(R.id.errorTextView)
        okTextView = findViewById(R.id.okTextView)
        errorLayout = findViewById(R.id.errorLayout)
        basketTextView = findViewById(R.id.basketTextView)
        backIconImageView = findViewById(R.id.backIconImageView)
        progressBarLayout = findViewById(R.id.progressBarLayout)
        basketButton = findViewById(R.id.basketButtonWrapperLayout)
        findViewById<LinearLayout>(R.id.checkoutButtonLayout).setBackgroundColor(AppSession.getPrimaryColor(this))
        basketTextView.setTextColor(AppSession.getOfferTextColor(this))
        // The view is looked up directly here because basketPriceTextView is only assigned further
        // down.
        findViewById<TextView>(R.id.basketPriceTextView).setTextColor(AppSession.getOfferTextColor(this))
        menuRecyclerView = findViewById(R.id.menuRecyclerView)
        basketPriceTextView = findViewById(R.id.basketPriceTextView)

        // The snapping manager is kept in a field because scrollToPosition and smoothScrollToTop
        // scroll through it rather than through the RecyclerView.
        menuLayoutManager = SnappingLinearLayoutManager(this)
        menuRecyclerView.apply {
            layoutManager = menuLayoutManager
            setHasFixedSize(false)
        }
    }

    protected fun updateBasketText() {
        val seeBasketButton = getString(R.string.see_basket_button)
        // Counts units, not entries: basket items with 2 and 3 units give 5, and a null basket or
        // null item list gives 0.
        val itemsInBasketCount = viewModel.getBasket()?.items?.sumOf { it.numberOfItemsInBasket } ?: 0
        // The total fills the format placeholder in see_basket_button.
        basketTextView.text = String.format(seeBasketButton, itemsInBasketCount)
    }

    fun scrollToPosition(position: Int) {
        // Collapses the app bar, then jumps to the position at once, without animation.
        findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false)
        menuLayoutManager.scrollToPosition(position)
    }

    protected fun smoothScrollToTop() {
        findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true)

        // The layout manager's own snapping scroller needs the RecyclerView's context and animates
        // back to the first row after the app bar is expanded.
        val smoothScroller = menuLayoutManager.SnappingScroller(menuRecyclerView.context)
        smoothScroller.targetPosition = 0

        menuLayoutManager.startSmoothScroll(smoothScroller)
    }

    /**
     * This is a nested class, not an inner one, so it reaches errorLayout only through
     * the activity passed in.
     */
    class ErrorLayoutDismissListener(private val activity: RestaurantMenuBaseActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            activity.errorLayout.visibility = View.GONE
        }
    }

    override fun setListeners() {
        backIconImageView.setOnClickListener { onBackPressed() }
        basketButton.setOnClickListener {
            // Vibrates and logs the same event to both trackers before leaving the screen.
            VibrationUtils.vibrate(this)
            AnalyticsManager.getInstance().logEventWithBundle("Go to basket from menu", null)
            FirebaseTracker.getInstance().logEventSanitized("Go to basket from menu")
            val basketModel = viewModel.getBasket()
            val intent = Intent(this, BasketActivity::class.java)
            intent.putExtra("basket_item_key", basketModel)
            intent.putExtra("restaurant_model", restaurant)
            // The basket extra may be null; the result comes back under request code 34, so
            // whatever handles the result must check that code.
            startActivityForResult(intent, 34)
        }
    }

    /**
     * Empty here; RestaurantMenuCategoriesActivity overrides it and calls this first.
     */
    override fun applyTheme() {
    }

    companion object RestaurantMenuBaseActivityCompanion {
        // Resets the basket counts of the menu items, then adds up the basket quantities per menu item id.
        @JvmStatic
        fun syncBasketQuantities(basketModel: BasketModel?, restaurantMenuModelList: ArrayList<CartItem>) {
            // Only option items are reset; other entries keep whatever count they had.
            restaurantMenuModelList.forEach { menuItem ->
                if (MenuItemBuilder.Helpers.isOptionItem(menuItem)) {
                    menuItem.item!!.numberOfItemsInBasket = 0
                }
            }

            // With a null or empty basket the method ends after the reset, leaving every option
            // item at 0.
            if (basketModel != null && !basketModel.items.isNullOrEmpty()) {
                // Each basket entry adds to the first option item with its menuItemId, so repeats
                // accumulate: entries of 2 and 1 units for one id leave that item at 3. Every
                // basket menuItemId needs a matching option item in the list, or the !! throws
                // NullPointerException.
                basketModel.items!!.forEach { basketItem ->
                    val menuItemId = basketItem.menuItemId
                    (restaurantMenuModelList.firstOrNull { MenuItemBuilder.Helpers.isOptionItem(it) && it.item!!.menuItemId == menuItemId }?.item)!!.numberOfItemsInBasket += basketItem.numberOfItemsInBasket
                }
            }
        }
    }
}
