/*
 * Shows the details of one restaurant that the launching intent supplies: its name, its address, a
 * time range built from deliveryTime, a list of opening hours and a label that opens the address
 * in Google Maps. The overridden hooks bindViews, setListeners, applyTheme, getLayoutId and
 * trackScreen fill in steps for the base class. onCreate and applyTheme read lateinit views that
 * only bindViews assigns, so bindViews must already have run when either executes; otherwise
 * Kotlin throws UninitializedPropertyAccessException. Theming tints labels and drawables with the
 * session's primary color.
 */
package com.jalnetro.jalnetro.onboarding

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.BaseLayoutActivity
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.data.model.RestaurantListModel
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.CalendarUtils
import com.jalnetro.jalnetro.view.DiscountDrawables

class RestaurantInfoActivity : BaseLayoutActivity() {
    private lateinit var restaurant: RestaurantListModel
    private lateinit var seeOnMapLabel: TextView
    private lateinit var closeIconImageView: ImageView
    private lateinit var workDaysList: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The caller must put a parcelable RestaurantListModel under "restaurant_model", because
        // the !! throws NullPointerException when the extra is missing.
        restaurant = intent.getParcelableExtra("restaurant_model")!!
        findViewById<TextView>(R.id.restaurantInfoName).text = restaurant.name
        findViewById<TextView>(R.id.addressTextView).text = restaurant.address
        val dats = getString(R.string.from_to_time)
        // The upper bound is ten more than the lower, so a deliveryTime of 20 fills from_to_time
        // with 20 and 30. If deliveryTime is null, both arguments are null and String.format
        // prints the text "null" for each.
        val format = String.format(dats, restaurant.deliveryTime, restaurant.deliveryTime?.plus(10))
        findViewById<TextView>(R.id.orderReadyTime).text = format
        // seeOnMapLabel is lateinit and set only in bindViews, so this line depends on bindViews
        // having run during super.onCreate.
        seeOnMapLabel.setOnClickListener { openMap(restaurant) }
        workDaysList.layoutManager = LinearLayoutManager(this)
        // When openingHours is null, no adapter is built and the list stays empty. Otherwise the
        // index from getTodayIndex marks which row the adapter renders in bold.
        val adapter = restaurant.openingHours?.let {
            WorkDaysAdapter(this, it, CalendarUtils.getTodayIndex())
        }
        workDaysList.adapter = adapter
        closeIconImageView.setOnClickListener { onBackPressed() }
    }

    companion object

    /**
     * The "geo:0,0?q=" form asks for a search on the URI-encoded address rather than for fixed
     * coordinates. setPackage limits the intent to the Google Maps app.
     */
    private fun openMap(restaurantModel: RestaurantListModel) {
        val gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(restaurantModel.address))
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        startActivity(mapIntent)
    }

    override fun getLayoutId(): Int = R.layout.activity_restaurant_info

    override fun setListeners() {
        findViewById<ImageView>(R.id.closeIconImageView).setOnClickListener { onBackPressed() }
    }

    /**
     * This is the only place the lateinit view fields are assigned, and onCreate and applyTheme
     * both rely on it.
     */
    override fun bindViews() {
        seeOnMapLabel = findViewById(R.id.seeOnMapLabel)
        closeIconImageView = findViewById(R.id.closeIconImageView)
        workDaysList = findViewById(R.id.workDaysList)
        workDaysList.layoutManager = LinearLayoutManager(this)
    }

    /**
     * The same primary color is applied to the text of five labels and to two tinted drawables.
     */
    override fun applyTheme() {
        val primaryColor = AppSession.getPrimaryColor(this)
        seeOnMapLabel.setTextColor(primaryColor)
        findViewById<TextView>(R.id.pickUpLabel).setTextColor(primaryColor)
        findViewById<TextView>(R.id.openingHoursLabel).setTextColor(primaryColor)
        findViewById<TextView>(R.id.allergyInfoLabel).setTextColor(primaryColor)
        findViewById<TextView>(R.id.addressLabel).setTextColor(primaryColor)
        findViewById<LinearLayout>(R.id.pickUpBackground).background =
            DiscountDrawables.createTintedDrawable(this, R.drawable.rounded_discount_price_background, primaryColor)
        closeIconImageView.setImageDrawable(
            DiscountDrawables.createTintedDrawable(this, R.drawable.ic_close_activity, primaryColor)
        )
    }

    /**
     * The same screen name goes to both trackers, so the two trackers report matching screen
     * names.
     */
    override fun trackScreen() {
        AnalyticsManager.getInstance().trackScreen("Restaurant info screen")
        FirebaseTracker.getInstance().trackScreen(this, "Restaurant info screen")
    }
}
