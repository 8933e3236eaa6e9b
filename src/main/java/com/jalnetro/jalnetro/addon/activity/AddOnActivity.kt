/*
 * A screen that pages through a menu item's add-on groups, lets the user pick options, and returns
 * the edited item to the screen that launched it. AddonActivity binds the shared layout, puts a
 * custom scroller into the pager and shows the item's image, name, description and price.
 * AddOnActivity reads the item, country code and request code from the launch intent, builds the
 * pager adapter and handles selections through AddOnSelectListener. Each selection recomputes the
 * price, enables or disables checkout, swiping and tabs, and may move to the next page. Confirming
 * on the last page returns RESULT_OK with the edited item; back or close returns RESULT_CANCELED
 * with the copy made at launch.
 */
package com.jalnetro.jalnetro.addon.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.jalnetro.jalnetro.BaseLayoutActivity
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.addon.AddOnSelectListener
import com.jalnetro.jalnetro.addon.MenuAddOnHelper
import com.jalnetro.jalnetro.addon.view.AddOnPagerAdapter
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.menu.display.PriceFormatter
import com.jalnetro.jalnetro.menu.model.MenuItemModel
import com.jalnetro.jalnetro.model2.MenuAddon
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.Localization
import com.jalnetro.jalnetro.util.TextStyles
import com.jalnetro.jalnetro.util.VibrationUtils
import com.jalnetro.jalnetro.view.DiscountDrawables
import com.jalnetro.jalnetro.view.viewPager.FixedDurationScroller
import com.jalnetro.jalnetro.view.viewPager.SwipeControlledViewPager

/**
 * Adds the add-on selection flow to the shared layout: page gating, price totals and the result
 * handed back to the caller.
 */
class AddOnActivity : AddonActivity(), AddOnSelectListener {
    private lateinit var menuItem: MenuItemModel
    /**
     * Copy made in onCreate before any selection, returned when the user cancels.
     */
    private lateinit var editMenuItem: MenuItemModel
    private lateinit var countryCode: String
    private lateinit var adapter: AddOnPagerAdapter
    /**
     * Price level chosen in a price-level-one group, taken from the selected option's orderBy; 0
     * until one is chosen. It is passed to the adapter and to the add-on price sum.
     */
    private var selectedIndex = 0
    /**
     * Price of the chosen size; starts as the item's own price and is replaced when a
     * price-level-one option is selected.
     */
    private var basePrice: Double = 0.0
    private var totalPrice: Double = 0.0
    /**
     * Decides the button label on the last page; defaults to ADD_ON_REQUEST_CODE when the intent
     * has none.
     */
    private var requestCode = ADD_ON_REQUEST_CODE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both extras are asserted non-null, so the activity must be launched through start, which
        // always puts them.
        menuItem = intent.getParcelableExtra(MENU_ITEM_KEY)!!
        editMenuItem = menuItem.copy()
        countryCode = intent.getStringExtra(COUNTRY_CODE_KEY)!!
        requestCode = intent.getIntExtra(REQUEST_CODE_KEY, ADD_ON_REQUEST_CODE)

        // Uses the lateinit view fields, so they must already be assigned when this runs.
        bindMenuItem(menuItem)
    }

    /**
     * Order matters: updateNavigationButton may enable the tabs through enableCheckout, and the
     * setTabsEnabled(false) at the end turns them off again. The add-on list must be non-null for
     * updateTabDots and, if present, must hold at least one group, because updateCheckoutButton
     * reads index 0.
     */
    override fun bindMenuItem(menuItem: MenuItemModel) {
        super.bindMenuItem(menuItem)
        updateNavigationButton(currentPosition = 0)
        configureOffscreenLimit(menuItem)
        updateTabDots(menuItem)

        // The adapter starts with price type selectedIndex, which is 0 on first bind.
        adapter = AddOnPagerAdapter(menuItem.addons, countryCode, selectedIndex, this)
        addonViewPager.adapter = adapter

        // Adds a new listener on every call; here it is bound once, from onCreate.
        addPageChangeListener()

        basePrice = menuItem.price
        setTabsEnabled(false)
    }

    private fun addPageChangeListener() {
        addonViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

            override fun onPageSelected(position: Int) {
                // Re-checks the label and the checkout state for the page now shown, so a required
                // group with no choice blocks checkout when it is reached.
                updateNavigationButton(position)
                addOnAppBar.setExpanded(true)
            }

            override fun onPageScrollStateChanged(state: Int) { }
        })
    }

    /**
     * Keeps every add-on page alive, for example 4 groups give a limit of 4; if the list is null
     * the pager's default stays.
     */
    private fun configureOffscreenLimit(menuItem: MenuItemModel) {
        val count = menuItem.addons?.size
        if (count != null) {
            addonViewPager.offscreenPageLimit = count
        }
    }

    /**
     * With 3 groups, positions 0 and 1 show next_selection and position 2 shows the confirm label.
     * If addons is null the text is left unchanged.
     */
    private fun updateNavigationButton(currentPosition: Int) {
        menuItem.addons?.let {
            if (it.size - 1 > currentPosition) {
                basketTextView.text = getString(R.string.next_selection)
            } else {
                basketTextView.text = getButtonLabel()
            }
        }
        updateCheckoutButton(currentPosition)
    }

    /**
     * Only the default request code means a new item goes into the basket; any other code is
     * treated as editing an existing one.
     */
    private fun getButtonLabel(): String {
        return if (requestCode == ADD_ON_REQUEST_CODE) {
            getString(R.string.add_to_basket)
        } else {
            getString(R.string.apply_changes)
        }
    }

    /**
     * Only a select-one group with nothing selected blocks checkout; every other group enables it.
     * The position must be a valid index into addons.
     */
    private fun updateCheckoutButton(position: Int) {
        menuItem.addons?.let {
            if (it[position].isSelectOne && !hasRequiredOption(it[position])) {
                disableCheckout()
            } else {
                enableCheckout()
            }
        }
    }

    override fun setListeners() {
        closeIconImageView.setOnClickListener { onBackPressed() }
        basketButton.setOnClickListener { goToNextPageFromButton() }
    }

    /**
     * On the last page this confirms and closes; on any other page it only advances by one.
     */
    private fun goToNextPageFromButton() {
        if (isOnLastPage()) {
            VibrationUtils.vibrate(this)
            finishWithResult(Activity.RESULT_OK)
        } else {
            addonViewPager.currentItem = addonViewPager.currentItem + 1
        }
    }

    /**
     * If addons is null, lastItem is -1 and never matches a page index, so the button keeps trying
     * to advance.
     */
    private fun isOnLastPage(): Boolean {
        val index = addonViewPager.currentItem
        val lastItem = (menuItem.addons?.size ?: 0) - 1
        return index == lastItem
    }

    /**
     * Called by the adapter after a change in a group. The price text is cleared first and filled
     * again only by updateTotalPrice, so early returns leave it blank.
     */
    override fun onAddOnSelected(addOn: MenuAddon) {
        clearBasketPrice()

        // In a price-level-one group each selected option overwrites the size, price and level, so
        // if several are selected the last one wins. The adapter is refreshed so the other pages
        // show prices for the new level.
        if (addOn.isPriceLevelOne) {
            for (option in addOn.addonItems!!) {
                if (option.isSelected) {
                    basePrice = option.price!!
                    selectedIndex = option.orderBy!!

                    menuItem.selectedSizeName = option.title
                    menuItem.selectedSize = selectedIndex
                    menuItem.price = basePrice

                    adapter.priceType = selectedIndex
                    adapter.notifyDataSetChanged()
                }
            }
        }

        // A select-one group with a choice enables checkout, shows the price and moves to the next
        // page unless this is the last one. Without a choice checkout is disabled, and for a
        // price-level-one group the price stays blank.
        if (addOn.isSelectOne) {
            if (hasRequiredOption(addOn)) {
                enableCheckout()
                updateTotalPrice()
                if (!isOnLastPage()) {
                    goToNextPageFromButton()
                }
                return
            } else {
                disableCheckout()
                if (addOn.isPriceLevelOne) {
                    return
                }
            }
        } else {
            for (option in addOn.addonItems!!) {
                if (option.isSelected) {
                    option.price?.toDouble()
                }
            }
        }

        // Reached for multi-select groups, and for select-one groups without a choice that are not
        // price-level-one.
        updateTotalPrice()
    }

    /**
     * Example: basePrice 8.0 plus add-ons summing to 1.5 for the current level gives totalPrice
     * 9.5. That value then goes through the item's discount and is formatted for countryCode.
     */
    private fun updateTotalPrice() {
        val addOnsPrice = MenuAddOnHelper.sumAddOnPricesForType(selectedIndex, menuItem)
        totalPrice = basePrice + addOnsPrice

        val discountedPrice = PriceFormatter.discountPrice(totalPrice, menuItem.discount)
        basketPriceTextView.text = Localization.formatPrice(discountedPrice, countryCode, false)
    }

    /**
     * Lets the user continue: the button works, swiping in all directions is allowed, the bar uses
     * the primary color and the tabs can be clicked.
     */
    private fun enableCheckout() {
        basketButton.isEnabled = true
        addonViewPager.setAllowedSwipeDirection(SwipeControlledViewPager.SwipeDirection.ALL)
        val layout = findViewById<LinearLayout>(R.id.checkoutButtonLayout)
        layout.setBackgroundColor(AppSession.getPrimaryColor(this))
        setTabsEnabled(true)
    }

    /**
     * Blocks moving on: the button is disabled, swiping is limited to LEFT, the bar uses the light
     * primary color and tab clicks are turned off.
     */
    private fun disableCheckout() {
        basketButton.isEnabled = false
        addonViewPager.setAllowedSwipeDirection(SwipeControlledViewPager.SwipeDirection.LEFT)
        val layout = findViewById<LinearLayout>(R.id.checkoutButtonLayout)
        layout.setBackgroundColor(AppSession.getLightPrimaryColor(this))
        setTabsEnabled(false)
    }

    /**
     * Back and the close icon both cancel.
     */
    override fun onBackPressed() {
        finishWithResult(Activity.RESULT_CANCELED)
    }

    /**
     * The caller always gets a result Intent with the item under MENU_ITEM_KEY. The exit animation
     * plays after finish.
     */
    private fun finishWithResult(resultCode: Int) {
        val result = Intent()
        if (resultCode == Activity.RESULT_OK) {
            result.putExtra(MENU_ITEM_KEY, menuItem)
        } else {
            // Not confirmed: hand back the copy taken before any changes
            result.putExtra(MENU_ITEM_KEY, editMenuItem)
        }
        setResult(resultCode, result)
        finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_top)
    }

    override fun trackScreen() {
        AnalyticsManager.getInstance().trackScreen("Add ons screen")
        FirebaseTracker.getInstance().trackScreen(this, "Add ons screen")
    }

    companion object {

        private const val MENU_ITEM_KEY = "menu_item_key"
        private const val COUNTRY_CODE_KEY = "country_code_key"
        private const val REQUEST_CODE_KEY = "request_code_key"

        /**
         * Default request code; it is also the only value that gives the add-to-basket label.
         */
        private val ADD_ON_REQUEST_CODE = 27

        /**
         * True as soon as any option is selected; an empty option list gives false. addonItems
         * must not be null.
         */
        private fun hasRequiredOption(addOn: MenuAddon): Boolean {
            for (option in addOn.addonItems!!) {
                if (option.isSelected) {
                    return true
                }
            }
            return false
        }

        /**
         * The same requestCode is sent as an extra and used as the result code, so the caller's
         * onActivityResult sees the value that chose the button label.
         */
        fun start(activity: Activity, menuItem: MenuItemModel, countryCode: String, requestCode: Int) {
            val intent = Intent(activity, AddOnActivity::class.java)
            intent.putExtra(MENU_ITEM_KEY, menuItem)
            intent.putExtra(COUNTRY_CODE_KEY, countryCode)
            intent.putExtra(REQUEST_CODE_KEY, requestCode)

            activity.startActivityForResult(intent, requestCode)
            activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.stay)
        }

    }

}

/**
 * Base class that owns the add-on layout's views and draws the menu item's header. Subclasses
 * supply the selection behavior through bindMenuItem, setListeners and trackScreen.
 */
abstract class AddonActivity : BaseLayoutActivity() {

    protected lateinit var dots: TabLayout

    protected lateinit var addonViewPager: SwipeControlledViewPager

    protected lateinit var addOnAppBar: AppBarLayout
    private lateinit var addOnCoordinatorLayout: CoordinatorLayout

    protected lateinit var basketButton: LinearLayout
    private lateinit var toolbarLayout: LinearLayout

    private lateinit var menuItemImageView: ImageView
    private lateinit var nameTextView: TextView
    private lateinit var priceTextView: TextView
    private lateinit var secondMenuItemPriceTextView: TextView
    private lateinit var descriptionTextView: TextView
    protected lateinit var closeIconImageView: ImageView
    protected lateinit var basketTextView: TextView
    protected lateinit var basketPriceTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTheme()
    }

    /**
     * Final, so each subclass gets the same view bindings. The pager starts limited to LEFT swipes
     * until checkout is enabled.
     */
    final override fun bindViews() {
        addOnAppBar = findViewById(R.id.appbar)
        addOnCoordinatorLayout = findViewById(R.id.addOnCoordinatorLayout)

        basketButton = findViewById(R.id.basketButtonWrapperLayout)
        menuItemImageView = findViewById(R.id.menuItemImageView)
        basketTextView = findViewById(R.id.basketTextView)
        basketPriceTextView = findViewById(R.id.basketPriceTextView)
        closeIconImageView = findViewById(R.id.closeIconImageView)
        descriptionTextView = findViewById(R.id.miDescriptionTextView)
        secondMenuItemPriceTextView = findViewById(R.id.secondMenuItemPriceTextView)
        priceTextView = findViewById(R.id.priceTextView)
        nameTextView = findViewById(R.id.miNameTextView)
        toolbarLayout = findViewById(R.id.toolbarLayout)

        addonViewPager = findViewById(R.id.addonViewPager)
        addonViewPager.setAllowedSwipeDirection(SwipeControlledViewPager.SwipeDirection.LEFT)
        // Swap in the custom scroller through reflection; the default one stays if that fails
        val scroller = FixedDurationScroller(this)
        try {
            val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            scrollerField.set(addonViewPager, scroller)
        } catch (e: NoSuchFieldException) {
        } catch (e: IllegalArgumentException) {
        } catch (e: IllegalAccessException) {
        }

        dots = findViewById(R.id.dotsTabLayout)
        // Links the dots to the pager, so there is one tab per add-on page.
        dots.setupWithViewPager(addonViewPager)
    }

    protected open fun bindMenuItem(menuItem: MenuItemModel) {
        val imageUrl = menuItem.imageUrl
        val thumbnailUrl = menuItem.thumbnailUrl

        if (!imageUrl.isNullOrEmpty()) {
            // Item has an image: show it and fade the toolbar from its color to transparent
            Glide.with(this)
                    .load(imageUrl)
                    .thumbnail(
                            Glide.with(this).load(thumbnailUrl)
                    )
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(menuItemImageView)

            val toolbarColor = ContextCompat.getColor(this, R.color.addonToolbarColor)
            // Sets the basket text colors again.
            applyTheme()
            val colors =  intArrayOf(
                toolbarColor,
                ContextCompat.getColor(this, android.R.color.transparent)
            )
            val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
            gradientDrawable.cornerRadius = 0f
            toolbarLayout.background = gradientDrawable
        } else {
            // Item has no image
            menuItemImageView.visibility = View.GONE
            // Without an image the toolbar uses the accent color and the item wrapper gets a top
            // margin of navigationBarHeight.
            toolbarLayout.setBackgroundColor(AppSession.getAccentColor(this))
            val itemWrapperView = findViewById<LinearLayout>(R.id.addOnItemWrapper)
            val layoutParams = CollapsingToolbarLayout.LayoutParams(
                    CollapsingToolbarLayout.LayoutParams.MATCH_PARENT,
                    CollapsingToolbarLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(0, this.resources.getDimensionPixelSize(R.dimen.navigationBarHeight), 0, 0)
            itemWrapperView.layoutParams = layoutParams
        }

        val description = menuItem.description
        if (!description.isNullOrBlank()) {
            descriptionTextView.text = description
            descriptionTextView.visibility = View.VISIBLE
        } else {
            descriptionTextView.visibility = View.GONE
        }

        nameTextView.text = menuItem.title

        val discountPriceString = menuItem.discountPrice
        val priceString = menuItem.priceString
        // When a discount price is set it is shown in a tinted rounded badge, and the normal price
        // appears struck through in the second price view. Otherwise only the normal price is set
        // and the second view's visibility is not changed.
        if (!discountPriceString.isNullOrEmpty()) {
            val context = priceTextView.context

            val paddingValue = context.resources.getDimensionPixelOffset(R.dimen.discountPricePadding)

            priceTextView.background = DiscountDrawables.createTintedDrawable(
                    context,
                    R.drawable.rounded_discount_price_background,
                    AppSession.getAccentColor(context)
            )

            priceTextView.setTextColor(AppSession.getOfferTextColor(context))
            priceTextView.text = discountPriceString
            priceTextView.setPadding(paddingValue, 0, paddingValue, 0)

            secondMenuItemPriceTextView.visibility = View.VISIBLE
            secondMenuItemPriceTextView.text = priceString
            TextStyles.applyStrikeThrough(secondMenuItemPriceTextView)
        } else {
            priceTextView.text = priceString
        }
    }

    /**
     * Dots are shown only when there is more than one group; addons must not be null.
     */
    protected fun updateTabDots(menuItem: MenuItemModel) {
        if (menuItem.addons!!.size > 1) {
            dots.visibility = View.VISIBLE
        } else {
            dots.visibility = View.GONE
        }
    }

    /**
     * Expects the TabLayout's first child to be a LinearLayout strip with one child per tab. Each
     * child's clickable flag is switched, so tab taps cannot skip a blocked page.
     */
    protected fun setTabsEnabled(enabled: Boolean) {
        val tabStrip = dots.getChildAt(0) as LinearLayout
        tabStrip.isEnabled = enabled
        for (i in 0 until tabStrip.childCount) {
            tabStrip.getChildAt(i).isClickable = enabled
        }
    }

    /**
     * Leaves the price empty until the next updateTotalPrice.
     */
    protected fun clearBasketPrice() {
        basketPriceTextView.text = ""
    }

    final override fun getLayoutId(): Int {
        return R.layout.activity_addon_screen
    }

    /**
     * Looks the text views up by id instead of using the fields. It runs from onCreate and again
     * when an item with an image is bound.
     */
    final override fun applyTheme() {
        findViewById<TextView>(R.id.basketTextView).setTextColor(AppSession.getOfferTextColor(this@AddonActivity))
        findViewById<TextView>(R.id.basketPriceTextView).setTextColor(AppSession.getOfferTextColor(this@AddonActivity))
    }
}
