package com.jalnetro.jalnetro.addon.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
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
import com.jalnetro.jalnetro.util.VibrationUtils
import com.jalnetro.jalnetro.view.viewPager.SwipeControlledViewPager

class AddOnActivity : AddonActivity(), AddOnSelectListener {
    private lateinit var menuItem: MenuItemModel
    private lateinit var editMenuItem: MenuItemModel
    private lateinit var countryCode: String
    private lateinit var adapter: AddOnPagerAdapter
    private var selectedIndex = 0
    private var basePrice: Double = 0.0
    private var totalPrice: Double = 0.0
    private var requestCode = ADD_ON_REQUEST_CODE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both extras are required and unwrapped with !!, so launch this screen through start(),
        // which always puts them.
        menuItem = intent.getParcelableExtra(MENU_ITEM_KEY)!!
        // Must be taken before bindMenuItem edits menuItem; a cancelled or back-pressed exit
        // returns it instead of menuItem.
        editMenuItem = menuItem.copy()
        countryCode = intent.getStringExtra(COUNTRY_CODE_KEY)!!
        // The request code also sets the mode: only ADD_ON_REQUEST_CODE shows "add to basket", any
        // other value shows "apply changes".
        requestCode = intent.getIntExtra(REQUEST_CODE_KEY, ADD_ON_REQUEST_CODE)

        bindMenuItem(menuItem)
    }

    override fun bindMenuItem(menuItem: MenuItemModel) {
        super.bindMenuItem(menuItem)
        // updateCheckoutButton indexes the list at this position, so a non-null but empty addon
        // list fails here at index 0.
        updateNavigationButton(currentPosition = 0)
        configureOffscreenLimit(menuItem)
        updateTabDots(menuItem)

        adapter = AddOnPagerAdapter(menuItem.addons, countryCode, selectedIndex, this)
        addonViewPager.adapter = adapter

        addPageChangeListener()

        basePrice = menuItem.price
        // Runs after updateNavigationButton, whose enableCheckout may have turned the tabs on, so
        // the tabs always start disabled.
        setTabsEnabled(false)
    }

    private fun addPageChangeListener() {
        addonViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

            override fun onPageSelected(position: Int) {
                updateNavigationButton(position)
                addOnAppBar.setExpanded(true)
            }

            override fun onPageScrollStateChanged(state: Int) { }
        })
    }

    private fun configureOffscreenLimit(menuItem: MenuItemModel) {
        val count = menuItem.addons?.size
        if (count != null) {
            // With the limit set to the addon count, no addon page is torn down while paging.
            addonViewPager.offscreenPageLimit = count
        }
    }

    private fun updateNavigationButton(currentPosition: Int) {
        menuItem.addons?.let {
            // With 3 addons, pages 0 and 1 show "next selection" and page 2 shows the final label.
            if (it.size - 1 > currentPosition) {
                basketTextView.text = getString(R.string.next_selection)
            } else {
                basketTextView.text = getButtonLabel()
            }
        }
        updateCheckoutButton(currentPosition)
    }

    private fun getButtonLabel(): String {
        return if (requestCode == ADD_ON_REQUEST_CODE) {
            getString(R.string.add_to_basket)
        } else {
            getString(R.string.apply_changes)
        }
    }

    private fun updateCheckoutButton(position: Int) {
        menuItem.addons?.let {
            // An unmet select-one group disables the button and limits swiping until an option is
            // picked.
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

    private fun goToNextPageFromButton() {
        if (isOnLastPage()) {
            VibrationUtils.vibrate(this)
            finishWithResult(Activity.RESULT_OK)
        } else {
            addonViewPager.currentItem = addonViewPager.currentItem + 1
        }
    }

    private fun isOnLastPage(): Boolean {
        val index = addonViewPager.currentItem
        // With null addons this is -1, which never matches a page index, so the button only pages
        // forward.
        val lastItem = (menuItem.addons?.size ?: 0) - 1
        val isLast = index == lastItem
        return isLast
    }

    override fun onAddOnSelected(addOn: MenuAddon) {
        clearBasketPrice()

        if (addOn.isPriceLevelOne) {
            // If several options are selected, the last one decides the base price and size.
            for (option in addOn.addonItems!!) {
                if (option.isSelected) {
                    basePrice = option.price!!
                    // This index becomes the price type for summing every addon's price, so a size
                    // change reprices all groups.
                    selectedIndex = option.orderBy!!

                    menuItem.selectedSizeName = option.title
                    menuItem.selectedSize = selectedIndex
                    menuItem.price = basePrice

                    adapter.priceType = selectedIndex
                    adapter.notifyDataSetChanged()
                }
            }
        }

        if (addOn.isSelectOne) {
            if (hasRequiredOption(addOn)) {
                enableCheckout()
                updateTotalPrice()
                // A satisfied required group moves to the next page by itself, except on the last
                // page.
                if (!isOnLastPage()) {
                    goToNextPageFromButton()
                }
                return
            } else {
                disableCheckout()
                // An unmet price-level group returns without repricing.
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

        updateTotalPrice()
    }

    private fun updateTotalPrice() {
        val addOnsPrice = MenuAddOnHelper.sumAddOnPricesForType(selectedIndex, menuItem)
        // Example: base 8.50 plus addons 1.50 gives 10.00; the discount applies only to the
        // displayed price, not to totalPrice.
        totalPrice = basePrice + addOnsPrice

        val discountedPrice = PriceFormatter.discountPrice(totalPrice, menuItem.discount)
        basketPriceTextView.text = Localization.formatPrice(discountedPrice, countryCode, false)
    }

    private fun enableCheckout() {
        basketButton.isEnabled = true
        addonViewPager.setAllowedSwipeDirection(SwipeControlledViewPager.SwipeDirection.ALL)
        val layout = findViewById<LinearLayout>(R.id.checkoutButtonLayout)
        layout.setBackgroundColor(AppSession.getPrimaryColor(this))
        setTabsEnabled(true)
    }

    private fun disableCheckout() {
        basketButton.isEnabled = false
        // Only LEFT is allowed while a required group is unmet; enableCheckout restores ALL.
        addonViewPager.setAllowedSwipeDirection(SwipeControlledViewPager.SwipeDirection.LEFT)
        val layout = findViewById<LinearLayout>(R.id.checkoutButtonLayout)
        layout.setBackgroundColor(AppSession.getLightPrimaryColor(this))
        setTabsEnabled(false)
    }

    override fun onBackPressed() {
        finishWithResult(Activity.RESULT_CANCELED)
    }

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

        private val ADD_ON_REQUEST_CODE = 27

        private fun hasRequiredOption(addOn: MenuAddon): Boolean {
            // Throws if addonItems is null.
            for (option in addOn.addonItems!!) {
                if (option.isSelected) {
                    return true
                }
            }
            return false
        }

        fun start(activity: Activity, menuItem: MenuItemModel, countryCode: String, requestCode: Int) {
            val intent = Intent(activity, AddOnActivity::class.java)
            intent.putExtra(MENU_ITEM_KEY, menuItem)
            intent.putExtra(COUNTRY_CODE_KEY, countryCode)
            intent.putExtra(REQUEST_CODE_KEY, requestCode)

            // The same code is the result request code and, inside the screen, the mode flag read
            // by getButtonLabel.
            activity.startActivityForResult(intent, requestCode)
            activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.stay)
        }

    }

}
