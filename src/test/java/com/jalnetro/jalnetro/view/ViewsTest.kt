/*
 * Robolectric checks of the app's custom views and drawables, inflated under AppTheme so their
 * theme attributes resolve. It checks the texts and visibilities those views set from their layout
 * attributes, that the snapping scroller prefers the start, and, with native graphics, that a
 * drawn discount background is fully opaque.
 */
package com.jalnetro.jalnetro.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearSmoothScroller
import com.jalnetro.jalnetro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class ViewsTest {

    /**
     * Custom views read themed attributes, so inflating against the bare application context would
     * not apply AppTheme.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    /**
     * Inflates with no parent, so the root view is returned unattached.
     */
    private fun inflate(layout: Int): View = LayoutInflater.from(context).inflate(layout, null)

    @Test
    fun customViewsInflateAndShowTheirAttributes() {
        val home = inflate(R.layout.activity_home_screen)
        val button = home.findViewById<AdvancedButton>(R.id.deliverToMeButton)
        assertEquals("Deliver to me", button.findViewById<TextView>(R.id.advancedButtonTextView).text.toString())
        assertEquals(View.VISIBLE, button.findViewById<View>(R.id.advancedButtonImageView).visibility)
        assertEquals(View.GONE, button.findViewById<View>(R.id.advancedDescriptionTextView).visibility)

        val tile = inflate(R.layout.category_tiles_layout).findViewById<CategoryTile>(R.id.firstCategoryTile)
        // The tile's text comes from a string resource, compared with context.getString so the
        // check follows the resource's value.
        assertEquals(context.getString(R.string.see_all), tile.findViewById<TextView>(R.id.categoryTileTextView).text.toString())

        val description = inflate(R.layout.restoran_item_layout).findViewById<DescriptionText>(R.id.locationDescriptionText)
        assertEquals(View.VISIBLE, description.findViewById<View>(R.id.descriptionIcon).visibility)
        // The description text starts hidden and setText fills it; only its text is checked, not
        // its visibility afterwards.
        assertEquals(View.GONE, description.findViewById<View>(R.id.descriptionText).visibility)
        description.setText("Main Street 1")
        assertEquals("Main Street 1", description.findViewById<TextView>(R.id.descriptionText).text.toString())

        val icon = inflate(R.layout.reorder_item_layout).findViewById<AwesomeIconFont>(R.id.addedToBasketIcon)
        assertNotNull(icon.typeface)
    }

    @Test
    fun snappingScrollerSnapsToTheStart() {
        val manager = SnappingLinearLayoutManager(context)
        val scroller = manager.SnappingScroller(context)
        // getDeclaredMethod only finds methods declared on SnappingScroller itself, so this fails
        // if the class stops overriding getVerticalSnapPreference.
        assertEquals(LinearSmoothScroller.SNAP_TO_START, scroller.javaClass.getDeclaredMethod("getVerticalSnapPreference").invoke(scroller))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun discountBackgroundKeepsItsTintWhenTheTranslucentOneIsMade() {
        val opaque = DiscountDrawables.getDiscountBackground(context)
        // Built after the opaque one, to check that making the translucent background leaves the
        // opaque one's alpha at 255.
        DiscountDrawables.getTranslucentDiscountBackground(context)
        val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
        opaque.setBounds(0, 0, 40, 40)
        // The enabled state is set before drawing so the drawable draws in its enabled state.
        opaque.state = intArrayOf(android.R.attr.state_enabled)
        opaque.draw(Canvas(bitmap))
        assertEquals(255, Color.alpha(bitmap.getPixel(20, 20)))
    }
}
