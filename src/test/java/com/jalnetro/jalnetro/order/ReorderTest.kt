package com.jalnetro.jalnetro.order

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.Backend
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.basket.activity.BasketActivity
import com.jalnetro.jalnetro.basket.model.BasketModel
import com.jalnetro.jalnetro.menu.activity.RestaurantMenuActivity
import com.jalnetro.jalnetro.onboarding.HomeActivity
import com.jalnetro.jalnetro.util.AppSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class ReorderTest {

    private var server: BackendServer? = null
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        server?.stop()
        AppSession.clearSession(context)
    }

    @Test
    fun aPastOrderGoesIntoTheBasketWhichOpensAndTheMenuButtonOpensItsRestaurant() {
        server = Backend.start()
        Backend.logIn()
        server!!.order(Backend.order(11, 2001, 2)).addProperty("isCompleted", true)
        val home = Robolectric.buildActivity(HomeActivity::class.java, Backend.homeIntent()).setup().get()
        Backend.until { home.supportFragmentManager.findFragmentByTag("LandingScreenFragment")?.view != null }
        val settled = System.currentTimeMillis() + 500
        Backend.until { System.currentTimeMillis() > settled }
        home.findViewById<View>(R.id.ordersNavigationItem).performClick()
        val list = { home.findViewById<RecyclerView>(R.id.reorderRecyclerView) }
        Backend.until { (list()?.adapter?.itemCount ?: 0) > 0 }
        list().measure(0, 0)
        list().layout(0, 0, 1000, 10000)
        val rows = (0 until list().childCount).map { list().getChildAt(it) }
        assertEquals("Jalnetro Nørrebro", rows[0].findViewById<TextView>(R.id.restaurantNameTextView).text.toString())
        rows[1].findViewById<View>(R.id.reorderButton).performClick()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.reorderBottomOptions).visibility)
        assertTrue(home.findViewById<TextView>(R.id.basketPriceTextView).text.contains("40"))

        home.findViewById<View>(R.id.basketButtonLayout).performClick()
        val basket = shadowOf(home).nextStartedActivity
        assertEquals(BasketActivity::class.java.name, basket.component!!.className)
        assertEquals(2, basket.getParcelableExtra<BasketModel>("basket_item_key")!!.items!![0].numberOfItemsInBasket)
        home.findViewById<View>(R.id.menuButtonLayout).performClick()
        assertEquals(RestaurantMenuActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
