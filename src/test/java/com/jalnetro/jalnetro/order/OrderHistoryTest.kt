/*
 * Robolectric tests of OrderHistoryActivity, which lists a logged-in user's orders with active
 * ones before finished ones. history() starts the server, takes the restaurant list from the home
 * intent, lets a test edit it, logs in, places orders, and only then opens the activity with that
 * list as an extra. Order and pick-up times are set relative to the current clock, so the split
 * into active and finished orders holds on whatever day the tests run. row() scrolls before
 * reading a row, because only laid-out rows have view holders.
 */
package com.jalnetro.jalnetro.order

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.Backend
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.model.FamilyModel
import com.jalnetro.jalnetro.order.active.activity.OrderConfirmationActivity
import com.jalnetro.jalnetro.order.history.OrderHistoryActivity
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.model2.RestaurantDetails
import com.google.gson.JsonNull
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
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class OrderHistoryTest {

    private var server: BackendServer? = null
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        server?.stop()
        AppSession.clearSession(context)
    }

    private fun created(daysAgo: Int): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(Date(System.currentTimeMillis() - daysAgo * 86_400_000L - 60_000)) + "Z"

    /** A pick-up time the app counts as due: now, or just before midnight while its half-hour margin reaches back to yesterday. */
    private fun pickUpNow(): String =
        if (java.time.LocalTime.now().isBefore(java.time.LocalTime.of(0, 30))) "23:59" else SimpleDateFormat("HH:mm").format(Date())

    /** The history as the profile tab opens it, for Ann with four orders at the backend unless others are placed. */
    private fun history(place: (BackendServer) -> Unit = {
        it.order(Backend.order(11, 2001, 2)).apply { addProperty("isCompleted", true); addProperty("creationDate", created(1)) }
        it.order(Backend.order(11, 2002, 1)).apply { addProperty("isCanceled", true); addProperty("creationDate", created(2)) }
        it.order(Backend.order(11, 1001, 1)).apply { addProperty("isCompleted", true); addProperty("pickupTime", pickUpNow()) }
        Backend.order(11, 2002, 3)
    }, edit: (List<RestaurantDetails>) -> Unit = {}): OrderHistoryActivity {
        // the framework's clock (DateUtils.isToday) reads today's date, as on a phone
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        // The server is started first because homeIntent reads the restaurant list from it.
        server = Backend.start()
        val restaurants = Backend.homeIntent().getParcelableExtra<FamilyModel>("family_model")!!.restaurants!!
        // edit runs before the list goes into the intent, so its changes reach the activity.
        edit(restaurants)
        // Login happens before place runs, so the orders are placed for the session's user.
        Backend.logIn()
        place(server!!)
        // The cast to Serializable makes putExtra choose the Serializable overload for the list.
        val intent = Intent(context, OrderHistoryActivity::class.java).putExtra("restaurant_list_key", ArrayList(restaurants) as Serializable)
        val history = Robolectric.buildActivity(OrderHistoryActivity::class.java, intent).setup().get()
        // The adapter is set only once the history request has answered.
        Backend.until { history.findViewById<RecyclerView>(R.id.orderHistoryRecyclerView).adapter != null }
        return history
    }

    /** The history's row at the position, scrolled to as a user scrolls to it. */
    private fun row(history: OrderHistoryActivity, position: Int): View {
        val list = history.findViewById<RecyclerView>(R.id.orderHistoryRecyclerView)
        // Scrolling and then idling the main looper lays out the row, so
        // findViewHolderForAdapterPosition returns a holder instead of null.
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    @Test
    fun activeOrdersComeFirstWithTheirStatusThenFinishedOnesNewestFirst() {
        val history = history()
        // Four orders: the three edited through the server plus the one left as placed.
        assertEquals(4, history.findViewById<RecyclerView>(R.id.orderHistoryRecyclerView).adapter!!.itemCount)
        val rows = { position: Int -> row(history, position) }
        // Row 0 is the untouched three-item order, still waiting; row 1 is the completed order
        // whose pick-up is due now, so it still counts as active.
        assertEquals(history.getString(R.string.waiting_for_confirmation), rows(0).text(R.id.activeOrderStatusTextView))
        assertEquals("Jalnetro Nørrebro", rows(0).text(R.id.restaurantNameTextView))
        assertTrue(rows(0).text(R.id.numberOfItemsTextView)!!.contains("3"))
        assertTrue(rows(1).text(R.id.activeOrderStatusTextView) in listOf(history.getString(R.string.it_is_cooking), history.getString(R.string.ready_for_pick_up)))
        // Row 2 is finished: it shows an amount, and text() returns null because the row has no
        // status view.
        assertTrue(rows(2).text(R.id.orderAmountTextView)!!.contains("40"))
        assertEquals(null, rows(2).text(R.id.activeOrderStatusTextView))
        assertTrue(rows(3).text(R.id.orderDateTextView)!!.isNotEmpty())

        Backend.tap(rows(0).findViewById<View>(R.id.orderItemLayout))
        assertEquals(OrderConfirmationActivity::class.java.name, shadowOf(history).nextStartedActivity.component!!.className)
        Backend.tap(rows(1).findViewById<View>(R.id.restaurantAddressLayout))
        // Tapping the address opens a geo link built from the restaurant's coordinates.
        assertTrue(shadowOf(history).nextStartedActivity.data.toString().startsWith("geo:55.6889,12.5533"))
    }

    @Test
    fun pullToRefreshLoadsANewOrder() {
        val history = history()
        // A fifth order placed after the screen loaded shows up only after a pull.
        Backend.order(11, 2001, 1)
        Backend.pull(history.findViewById<RecyclerView>(R.id.orderHistoryRecyclerView))
        Backend.until { history.findViewById<RecyclerView>(R.id.orderHistoryRecyclerView).adapter!!.itemCount == 5 }
        assertEquals(5, history.findViewById<RecyclerView>(R.id.orderHistoryRecyclerView).adapter!!.itemCount)
    }

    @Test
    fun anOrderWithoutADateOrRestaurantNameIsListed() {
        // Two orders, one completed with a null creation date; the edit lambda uses reflection to
        // clear the first restaurant's name, and the list must still show both orders, with an
        // empty name.
        val history = history({
            it.order(Backend.order(11, 2001, 2)).apply { addProperty("isCompleted", true); add("creationDate", JsonNull.INSTANCE) }
            Backend.order(11, 2002, 1)
        }) { RestaurantDetails::class.java.getDeclaredField("name").apply { isAccessible = true }.set(it[0], null) }
        assertEquals(2, history.findViewById<RecyclerView>(R.id.orderHistoryRecyclerView).adapter!!.itemCount)
        assertEquals("", row(history, 0).text(R.id.restaurantNameTextView))
    }
}
