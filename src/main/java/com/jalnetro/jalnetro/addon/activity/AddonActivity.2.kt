package com.jalnetro.jalnetro.addon.activity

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
import com.jalnetro.jalnetro.BaseActivity2
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.menu.model.MenuItemModel
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.TextStyles
import com.jalnetro.jalnetro.view.DiscountDrawables
import com.jalnetro.jalnetro.view.viewPager.FixedDurationScroller
import com.jalnetro.jalnetro.view.viewPager.SwipeControlledViewPager

/**
 * Shared screen for a menu item's add-ons. The layout and the view lookup are final here, so
 * subclasses only fill the pager, the item header and the basket views.
 */
abstract class AddonActivity : BaseActivity2() {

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
            // ViewPager keeps its scroller in the private field "mScroller" and has no public
            // setter, so it can only be replaced through reflection. If the field is renamed, page
            // changes keep the default duration.
            val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            scrollerField.set(addonViewPager, scroller)
        } catch (e: NoSuchFieldException) {
        } catch (e: IllegalArgumentException) {
        } catch (e: IllegalAccessException) {
        }

        dots = findViewById(R.id.dotsTabLayout)
        // One dot tab is created per adapter page and follows the current page, so the pager's
        // adapter decides how many dots there are.
        dots.setupWithViewPager(addonViewPager)
    }

    protected open fun bindMenuItem(menuItem: MenuItemModel) {
        val imageUrl = menuItem.imageUrl
        val thumbnailUrl = menuItem.thumbnailUrl

        // An empty URL counts as no image, the same as null.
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
            applyTheme()
            val colors =  intArrayOf(
                toolbarColor,
                android.R.color.transparent
            )
            // The gradient runs from the toolbar color at the top to the second entry at the
            // bottom, with square corners.
            val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
            gradientDrawable.cornerRadius = 0f
            toolbarLayout.background = gradientDrawable
        } else {
            // Item has no image
            menuItemImageView.visibility = View.GONE
            toolbarLayout.setBackgroundColor(AppSession.getAccentColor(this))
            val itemWrapperView = findViewById<LinearLayout>(R.id.addOnItemWrapper)
            val layoutParams = CollapsingToolbarLayout.LayoutParams(
                    CollapsingToolbarLayout.LayoutParams.MATCH_PARENT,
                    CollapsingToolbarLayout.LayoutParams.WRAP_CONTENT
            )
            // With no image, the item wrapper gets a top margin of navigationBarHeight so it
            // starts below the toolbar area.
            layoutParams.setMargins(0, this.resources.getDimensionPixelSize(R.dimen.navigationBarHeight), 0, 0)
            itemWrapperView.layoutParams = layoutParams
        }

        val description = menuItem.description
        // A whitespace-only description hides the view, just like a missing one.
        if (!description.isNullOrBlank()) {
            descriptionTextView.text = description
            descriptionTextView.visibility = View.VISIBLE
        } else {
            descriptionTextView.visibility = View.GONE
        }

        nameTextView.text = menuItem.title

        val discountPriceString = menuItem.discountPrice
        val priceString = menuItem.priceString
        // With a discount, the discounted price sits in the tinted pill, and the regular price
        // moves to the second view with a strike-through.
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
            // Only horizontal padding is added, so the pill keeps the text's height.
            priceTextView.setPadding(paddingValue, 0, paddingValue, 0)

            secondMenuItemPriceTextView.visibility = View.VISIBLE
            secondMenuItemPriceTextView.text = priceString
            TextStyles.applyStrikeThrough(secondMenuItemPriceTextView)
        } else {
            priceTextView.text = priceString
        }
    }

    protected fun updateTabDots(menuItem: MenuItemModel) {
        // addons must be non-null or this throws. Dots show only when there is more than one
        // add-on page.
        if (menuItem.addons!!.size > 1) {
            dots.visibility = View.VISIBLE
        } else {
            dots.visibility = View.GONE
        }
    }

    protected fun setTabsEnabled(enabled: Boolean) {
        // This assumes the TabLayout's first child is the strip that holds one view per tab. Any
        // other child type throws ClassCastException.
        val tabStrip = dots.getChildAt(0) as LinearLayout
        tabStrip.isEnabled = enabled
        for (i in 0 until tabStrip.childCount) {
            tabStrip.getChildAt(i).isClickable = enabled
        }
    }

    protected fun clearBasketPrice() {
        basketPriceTextView.text = ""
    }

    final override fun getLayoutId(): Int {
        return R.layout.activity_addon_screen
    }

    final override fun applyTheme() {
        // Views are looked up by id here, so this does not depend on initViews having set the
        // lateinit fields.
        findViewById<TextView>(R.id.basketTextView).setTextColor(AppSession.getOfferTextColor(this@AddonActivity))
        findViewById<TextView>(R.id.basketPriceTextView).setTextColor(AppSession.getOfferTextColor(this@AddonActivity))
    }
}
