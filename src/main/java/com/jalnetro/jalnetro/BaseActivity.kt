/*
 * Adds bottom tab-bar handling to BaseLayoutActivity: the three tab views are bound during layout
 * set-up, and the helpers recolour icons and labels. A screen usually calls resetTabs and then
 * selectTab for its own tab, because selectTab changes only the tab it is given.
 */
package com.jalnetro.jalnetro

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalnetro.jalnetro.util.AppSession

/**
 * Base of the screens with the bottom bar: order (left), orders (right) and profile. The screens
 * started from Home answer -6 for the order tab and -8 for the orders tab.
 */
abstract class BaseActivity : BaseLayoutActivity() {

    lateinit var backView: View
    lateinit var ordersView: View
    lateinit var profileView: View

    /**
     * This is called from BaseLayoutActivity.initLayout during onCreate, so these lateinit views
     * are ready once super.onCreate returns. A subclass that overrides bindViews must call super,
     * or reading them throws UninitializedPropertyAccessException.
     */
    override fun bindViews() {
        backView = findViewById(R.id.orderNavigationItem)
        ordersView = findViewById(R.id.ordersNavigationItem)
        profileView = findViewById(R.id.profileNavigationItem)
    }

    /** The up arrow leads back to the landing screen. */
    fun prepareNavigation() {
        // supportActionBar is null when the theme has no action bar, and the safe call then skips
        // it.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun resetNavigation() {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    fun setupToolbar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The empty title leaves only the up arrow on the bar.
        supportActionBar?.title = ""
    }

    /** Every tab back to its light icon and grey label. */
    fun resetTabs() {
        val grey = ContextCompat.getColor(this, R.color.midGray)
        setTabState(findViewById(R.id.orderImageView), findViewById(R.id.orderTextView), grey, R.drawable.ic_bags_shopping_light)
        setTabState(findViewById(R.id.ordersImageView), findViewById(R.id.ordersTextView), grey, R.drawable.ic_reorder_light)
        setTabState(findViewById(R.id.profileImageView), findViewById(R.id.profileTextView), grey, R.drawable.ic_user_light)
    }

    fun selectTab(imageView: ImageView, textView: TextView, icon: Int) {
        // The selected colour comes from AppSession's primary colour for this context.
        setTabState(imageView, textView, AppSession.getPrimaryColor(this), icon)
    }

    fun setTabState(imageView: ImageView, textView: TextView, color: Int, icon: Int) {
        imageView.setImageResource(icon)
        // A single-colour tint list recolours the whole icon in every state.
        imageView.imageTintList = ColorStateList.valueOf(color)
        textView.setTextColor(color)
    }

    fun setTabBarColor(color: Int) {
        // Only the background of the orderNavigationLayout container changes.
        findViewById<View>(R.id.orderNavigationLayout).setBackgroundColor(color)
    }

    fun setTabIcon(imageView: ImageView, lightIcon: Int, solidIcon: Int) {
        imageView.setImageResource(lightIcon)
        imageView.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.midGray))
    }

    fun clearTabLabel(textViewId: Int) {
        // Greys one label, found by id, without touching its icon.
        findViewById<TextView>(textViewId).setTextColor(ContextCompat.getColor(this, R.color.midGray))
    }
}
