/*
 * Adds a restaurant-info panel to the menu activity: it binds the panel's views, themes them with
 * the session's primary color, fills name, address, pickup time and opening hours from a
 * RestaurantListModel, and slides the panel in and out. bindViews must run before setListeners and
 * bindRestaurant, because the fields it assigns are lateinit and reading them earlier throws. Both
 * overrides call super first and are final, so subclasses cannot drop the parent's bindings.
 * Tapping the restaurant image shows the panel, and tapping the background or the close icon hides
 * it.
 */
package com.jalnetro.jalnetro.menu.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.data.model.RestaurantListModel
import com.jalnetro.jalnetro.onboarding.WorkDaysAdapter
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.CalendarUtils
import com.jalnetro.jalnetro.view.DiscountDrawables

abstract class RestaurantInfoView : RestaurantMenuCategoriesActivity() {

    /**
     * The scrolling panel that is animated; its current height is used as the horizontal slide
     * distance in both directions.
     */
    private lateinit var restaurantInfoLayout: ScrollView
    /**
     * Outer container that showRestaurantInfo makes visible and that is set to GONE only when the
     * slide-out animation ends; it is protected, so subclasses can reach it.
     */
    protected lateinit var restaurantInfo: RelativeLayout
    private lateinit var restaurantInfoBackground: LinearLayout
    private lateinit var closeIconImageView: ImageView
    private lateinit var workDaysList: RecyclerView
    private lateinit var restaurantInfoName: TextView
    private lateinit var seeOnMapLabel: TextView
    private lateinit var restaurantInfoImageView: ImageView

    final override fun bindViews() {
        super.bindViews()
        restaurantInfoLayout = findViewById(R.id.restaurantInfoLayout)
        restaurantInfo = findViewById(R.id.restaurantInfo)
        restaurantInfoBackground = findViewById(R.id.restaurantInfoBackground)
        closeIconImageView = findViewById(R.id.closeIconImageView)
        workDaysList = findViewById(R.id.workDaysList)
        restaurantInfoName = findViewById(R.id.restaurantInfoName)
        seeOnMapLabel = findViewById(R.id.seeOnMapLabel)
        restaurantInfoImageView = findViewById(R.id.restaurantInfoImageView)
    }

    final override fun setListeners() {
        super.setListeners()
        // Passes the activity itself because the companion helper needs the instance to reach its
        // panel views.
        restaurantInfoImageView.setOnClickListener { showRestaurantInfo(this) }
        restaurantInfoBackground.setOnClickListener { hideRestaurantInfo() }
        closeIconImageView.setOnClickListener { hideRestaurantInfo() }
    }

    protected fun hideRestaurantInfo() {
        // Slides the panel out horizontally by the panel's height
        val slideRight =
            TranslateAnimation(0f, restaurantInfoLayout.height.toFloat(), 0f, 0f).apply {
                // 500 ms, the same length as the slide-in in showRestaurantInfo.
                duration = 500
                fillAfter = false
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        // The outer container is hidden only after the slide ends, so it stays on
                        // screen while the panel moves out.
                        restaurantInfo.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
            }

        restaurantInfoLayout.startAnimation(slideRight)
        restaurantInfoLayout.visibility = View.GONE
    }

    /**
     * Reads the primary color from session prefs on each call and applies it to the labels, the
     * pickup background and the close icon.
     */
    private fun applyInfoTheme() {
        val primary = AppSession.SessionPrefs.getPrimaryColor(this)

        seeOnMapLabel.setTextColor(primary)
        findViewById<TextView>(R.id.pickUpLabel).setTextColor(primary)
        findViewById<TextView>(R.id.openingHoursLabel).setTextColor(primary)
        findViewById<TextView>(R.id.allergyInfoLabel).setTextColor(primary)
        findViewById<TextView>(R.id.addressLabel).setTextColor(primary)

        val pickUpBg: LinearLayout = findViewById<LinearLayout>(R.id.pickUpBackground)
        val drawable = DiscountDrawables.createTintedDrawable(
            this,
            R.drawable.rounded_discount_price_background,
            primary
        )
        pickUpBg.background = drawable

        closeIconImageView.setImageDrawable(
            DiscountDrawables.createTintedDrawable(
                this,
                R.drawable.ic_close_activity,
                primary
            )
        )
    }

    /**
     * Needs bindViews to have run already. Each call replaces the map click listener, so the
     * listener always uses the most recently bound model.
     */
    protected fun bindRestaurant(restaurantListModel: RestaurantListModel) {

        restaurantInfoName.text = restaurantListModel.name
        findViewById<TextView>(R.id.addressTextView).text = restaurantListModel.address

        applyInfoTheme()
        showOrderReadyTime(restaurantListModel)

        seeOnMapLabel.setOnClickListener {openInMaps(this, restaurantListModel)}

        workDaysList.layoutManager = LinearLayoutManager(this)
        // A null openingHours sets the adapter to null, so the list shows no rows and keeps none
        // from a previously bound restaurant.
        workDaysList.adapter = restaurantListModel.openingHours?.let {
            WorkDaysAdapter (
                this,
                it,
                CalendarUtils.getTodayIndex()
            )
        }
    }

    /**
     * Shows a ten-unit window that starts at takeAwayTime; for example, 15 fills from_to_time with
     * 15 and 25. If takeAwayTime is null, both arguments are null.
     */
    private fun showOrderReadyTime(restaurantListModel: RestaurantListModel) {
        val fromToText = getString(R.string.from_to_time)
        val orderReadyTime: TextView = findViewById(R.id.orderReadyTime)
        val from = restaurantListModel.takeAwayTime
        val to = from?.plus(10)

        orderReadyTime.text = String.format(fromToText, from, to)
    }

    companion object {
        /**
         * Makes both containers visible before animating, since an animation on a GONE view is not
         * seen. The panel slides from an offset equal to its height back to 0, and fillAfter keeps
         * it at the end position. A panel that has never been laid out has height 0, so it appears
         * without sliding.
         */
        fun showRestaurantInfo(restaurantInfoView: RestaurantInfoView) {
            restaurantInfoView.restaurantInfo.visibility = View.VISIBLE
            restaurantInfoView.restaurantInfoLayout.visibility = View.VISIBLE
            val slideLeft = TranslateAnimation(
                restaurantInfoView.restaurantInfoLayout.height.toFloat(),
                0f,
                0f,
                0f
            ).apply {
                duration = 500
                fillAfter = true
            }
            restaurantInfoView.restaurantInfoLayout.startAnimation(slideLeft)
        }

        fun openInMaps(context: RestaurantInfoView, restaurantListModel: RestaurantListModel) {
            // A geo URI with 0,0 coordinates and a q parameter asks the maps app to search for the
            // address text.
            val uri = Uri.parse("geo:0,0?q=${restaurantListModel.address}")
            val mapIntent = Intent(Intent.ACTION_VIEW, uri)
            mapIntent.setPackage("com.google.android.apps.maps")  // Use Google Maps app
            context.startActivity(mapIntent)
        }
    }
}
