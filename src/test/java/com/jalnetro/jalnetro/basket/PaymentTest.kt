package com.jalnetro.jalnetro.basket

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.Backend
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.basket.activity.BasketActivity
import com.jalnetro.jalnetro.order.active.activity.OrderConfirmationActivity
import com.jalnetro.jalnetro.util.AppSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    private var server: BackendServer? = null
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        server?.stop()
        AppSession.clearSession(context)
    }

    /** A logged-in user's basket with the payment picker open, and its payment types. */
    private fun checkout(): Pair<BasketActivity, Map<String, View>> {
        server = Backend.start()
        Backend.logIn()
        val basket = Backend.basket()
        basket.findViewById<View>(R.id.checkoutButtonLayout).performClick()
        return basket to Backend.paymentTypes(basket)
    }

    private fun placeOrder(basket: BasketActivity) {
        basket.findViewById<View>(R.id.checkoutButtonLayout).performClick()
        Backend.until { shadowOf(basket).peekNextStartedActivity() != null }
    }

    @Test
    fun cashCreatesTheOrderAndTheConfirmationShowsItThenClosesTheBasket() {
        val (basket, types) = checkout()
        types.getValue("cash").performClick()
        placeOrder(basket)
        val started = shadowOf(basket).nextStartedActivity
        assertEquals(OrderConfirmationActivity::class.java.name, started.component!!.className)
        assertNull(AppSession.getBasket(context))
        val confirmation = Robolectric.buildActivity(OrderConfirmationActivity::class.java, started).setup().get()
        val lines = confirmation.findViewById<RecyclerView>(R.id.orderHistoryItemsRecyclerView)
        Backend.until { lines.adapter != null }
        assertEquals(1, lines.adapter!!.itemCount)
        assertEquals(confirmation.getString(R.string.order_cash), confirmation.findViewById<TextView>(R.id.orderItemsPaymentMethod).text.toString())
        assertTrue(confirmation.findViewById<TextView>(R.id.orderItemsTotalAmount).text.contains("40"))
        confirmation.onBackPressed()
        shadowOf(basket).receiveResult(started, shadowOf(confirmation).resultCode, null)
        assertEquals(121, shadowOf(basket).resultCode)
    }
}
