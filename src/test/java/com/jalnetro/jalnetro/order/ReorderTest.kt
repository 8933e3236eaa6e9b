/*
 * Robolectric tests of the orders tab on the home screen, where a past order can be put back into
 * the basket. Each test starts the server, logs in and records completed orders before it opens
 * home through ordersTab(). ordersTab() waits for the reorder list to fill, then idles the main
 * looper so its rows are laid out. The assertions read row prices, the basket bar and the intents
 * that home starts.
 */
package com.jalnetro.jalnetro.order

import android.os.Looper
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

    /** Home with its orders tab tapped, once the tab lists the past orders. */
    private fun ordersTab(): HomeActivity {
        val home = Backend.home()
        Backend.tap(home.findViewById<View>(R.id.ordersNavigationItem))
        // A lambda, because the RecyclerView may not exist until the tab has switched; it is
        // looked up again on each check.
        val list = { home.findViewById<RecyclerView>(R.id.reorderRecyclerView) }
        Backend.until { (list()?.adapter?.itemCount ?: 0) > 0 }
        // Idling after the data arrives lets the rows lay out before callers read getChildAt.
        shadowOf(Looper.getMainLooper()).idle()
        return home
    }

    @Test
    fun aPastOrderGoesIntoTheBasketWhichOpensAndTheMenuButtonOpensItsRestaurant() {
        server = Backend.start()
        Backend.logIn()
        // 2 × Margherita in size Family (129,00) with Jalapeños (12,00 at that size)
        server!!.order(Backend.order(11, 1001, 2, listOf(5012, 5022))).addProperty("isCompleted", true)
        val home = ordersTab()
        val list = { home.findViewById<RecyclerView>(R.id.reorderRecyclerView) }
        // Row 0 holds the restaurant name and row 1 the order, as the two assertions below read
        // them.
        val rows = (0 until list().childCount).map { list().getChildAt(it) }
        assertEquals("Jalnetro Nørrebro", rows[0].findViewById<TextView>(R.id.restaurantNameTextView).text.toString())
        // 2 × (129,00 + 12,00) = 282,00, formatted with a decimal comma.
        assertTrue(rows[1].findViewById<TextView>(R.id.orderPriceTextView).text.startsWith("282,00"))
        Backend.tap(rows[1].findViewById<View>(R.id.reorderButton))
        assertTrue(home.findViewById<View>(R.id.basketButtonLayout).isShown)
        val price = home.findViewById<TextView>(R.id.basketPriceTextView).text.toString()
        // 282,00 less 28,20 gives 253,80.
        assertTrue(price, price.startsWith("253,80"))  // the restaurant's 10 % offer above 200,00

        Backend.tap(home.findViewById<View>(R.id.basketButtonLayout))
        val basket = shadowOf(home).nextStartedActivity
        assertEquals(BasketActivity::class.java.name, basket.component!!.className)
        val item = basket.getParcelableExtra<BasketModel>("basket_item_key")!!.items!![0]
        assertEquals(2, item.numberOfItemsInBasket)
        // Only the selected addon items count, and their titles must be the size and then the
        // topping, in that order.
        assertEquals(listOf("Family", "Jalapeños"), item.addons!!.flatMap { it.addonItems!! }.filter { it.isSelected }.map { it.title })
        Backend.tap(home.findViewById<View>(R.id.menuButtonLayout))
        assertEquals(RestaurantMenuActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun ordersOfARestaurantWithoutACountryAreListedAndARecycledRowStartsClosed() {
        // Restaurant 12's country field is removed from the payload.
        server = Backend.start { it["restaurants"].asJsonArray[1].asJsonObject.remove("country") }
        Backend.logIn()
        server!!.order(Backend.order(12, 3001, 1)).addProperty("isCompleted", true)
        server!!.order(Backend.order(12, 3002, 2)).addProperty("isCompleted", true)
        val home = ordersTab()
        val list = { home.findViewById<RecyclerView>(R.id.reorderRecyclerView) }
        // Position 1 is the first order below the row at position 0.
        val order = list().findViewHolderForAdapterPosition(1)!!
        Backend.tap(order.itemView.findViewById<View>(R.id.bottomArrowImageView))
        assertEquals(View.VISIBLE, order.itemView.findViewById<View>(R.id.expandedReorderLayout).visibility)
        @Suppress("UNCHECKED_CAST")
        (list().adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(order, 2)
        assertEquals(View.GONE, order.itemView.findViewById<View>(R.id.expandedReorderLayout).visibility)
    }
}
