/*
 * Robolectric tests of HomeActivity and the restaurant picker it opens, each run against a
 * BackendServer started by Backend.start, whose JSON payload a test can edit before the screen
 * loads. home() starts the server before it builds the activity, so the edit lambda shapes what
 * the landing sees. stop() shuts the server and clears AppSession after every test, so a basket or
 * login never carries into the next test. Navigation is checked through the shadow's record of
 * started activities, which started() reads. List contents are read from the RecyclerView adapter
 * once Backend.until shows that the fragment view and its rows exist.
 */
package com.jalnetro.jalnetro.onboarding

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jalnetro.jalnetro.Backend
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.basket.model.BasketModel
import com.jalnetro.jalnetro.dialog.ClearBasketDialog
import com.jalnetro.jalnetro.error.ErrorScreenActivity
import com.jalnetro.jalnetro.data.PickRestaurantFragment
import com.jalnetro.jalnetro.data.model.RestaurantListAdapter
import com.jalnetro.jalnetro.data.model.RestaurantListModel
import com.jalnetro.jalnetro.menu.activity.RestaurantMenuActivity
import com.jalnetro.jalnetro.user.login.LoginActivity
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.CalendarUtils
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
class HomeTest {

    /**
     * Nullable and reassigned because the reload test stops one server and starts another
     * mid-test; the field always holds the latest, so stop() shuts that one.
     */
    private var server: BackendServer? = null
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        server?.stop()
        AppSession.clearSession(context)
    }

    /**
     * The order is required: the server must be running with the edited payload before
     * Backend.home() builds the activity, because the activity asks it for restaurants.
     */
    private fun home(edit: (JsonObject) -> Unit = {}): HomeActivity {
        server = Backend.start(edit = edit)
        return Backend.home()
    }

    /**
     * Waits with peek so the intent stays queued, then takes it with nextStartedActivity, which
     * removes it; a second call therefore returns the next screen rather than the same one.
     */
    private fun started(activity: Activity): Intent {
        Backend.until { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Opens the restaurant picker through the order-now button and returns its list only after
     * rows exist, so callers can read getChildAt(0) directly.
     */
    private fun restaurantList(home: HomeActivity): RecyclerView {
        Backend.tap(home.findViewById<View>(R.id.deliverToMeButton))
        Backend.until { home.supportFragmentManager.findFragmentByTag("PickRestaurantFragment")?.view != null }
        val list = home.findViewById<RecyclerView>(R.id.restaurantsListRecyclerView)
        // Both counts are needed: itemCount comes from the data, while childCount is above zero
        // only after layout has created the row views.
        Backend.until { (list.adapter?.itemCount ?: 0) > 0 && list.childCount > 0 }
        return list
    }

    @Test
    fun landingOffersWhatTheRestaurantsAllowAndTabsSwitch() {
        val home = home()
        val order = home.findViewById<View>(R.id.deliverToMeButton)
        assertEquals(View.VISIBLE, order.visibility)
        assertEquals(home.getString(R.string.order_now), order.findViewById<TextView>(R.id.advancedButtonTextView).text.toString())
        assertEquals(View.GONE, home.findViewById<View>(R.id.pickItUpButton).visibility)
        val logo = home.findViewById<View>(R.id.logoImageLayout)
        // getLocationInWindow fills [x, y], so index 1 is the top edge; the logo's bottom (top
        // plus height) must not pass below the button's top.
        val logoAt = IntArray(2).also { logo.getLocationInWindow(it) }
        val orderAt = IntArray(2).also { order.getLocationInWindow(it) }
        assertTrue(logo.isShown && logo.height > 0 && logoAt[1] + logo.height <= orderAt[1])

        Backend.tap(home.findViewById<View>(R.id.ordersNavigationItem))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.reorderHintLayout).visibility)
        Backend.tap(home.findViewById<View>(R.id.orderNavigationItem))
        assertEquals(View.GONE, home.findViewById<View>(R.id.reorderHintLayout).visibility)

        Backend.tap(home.findViewById<View>(R.id.profileNavigationItem))
        val login = shadowOf(home).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
        // The request code that login is started with; the signing-in test feeds the same 34 back
        // into onActivityResult.
        assertEquals(34, login.requestCode)
    }

    /** A third restaurant that only delivers: the landing then offers both modes. */
    private fun withADeliveryOnlyRestaurant() = home {
        // deepCopy makes the new entry its own object; adding the element as it stands would share
        // it, and the edits below would then also change restaurant index 1.
        val deliveryOnly = it["restaurants"].asJsonArray[1].deepCopy().asJsonObject
        deliveryOnly.addProperty("restaurantId", 13)
        deliveryOnly.addProperty("canTakeaway", false)
        deliveryOnly.addProperty("canDelivery", true)
        it["restaurants"].asJsonArray.add(deliveryOnly)
    }

    /** The restaurants that the list shows once its reload on resume has answered. */
    private fun listed(home: HomeActivity, button: Int): List<Int> {
        Backend.tap(home.findViewById<View>(button))
        Backend.until { home.supportFragmentManager.findFragmentByTag("PickRestaurantFragment")?.view != null }
        val list = home.findViewById<RecyclerView>(R.id.restaurantsListRecyclerView)
        // The progress layout is looked up inside the fragment's own view; once it is GONE, the
        // reload on resume has answered, not just the first load.
        val loading = home.supportFragmentManager.findFragmentByTag("PickRestaurantFragment")!!.requireView().findViewById<View>(R.id.progressBarLayout)
        Backend.until { loading.visibility == View.GONE }
        // Maps each adapter position to its restaurantId, so the result follows the adapter's
        // filtered order.
        return (0 until list.adapter!!.itemCount).map { (list.adapter as RestaurantListAdapter).restaurantsList[it].restaurantId }
    }

    @Test
    fun deliverToMeListsTheRestaurantsThatDeliver() {
        // With restaurant 13 set to delivery only, the deliver list holds just 13, while the
        // pick-up test below gets 11 and 12.
        assertEquals(listOf(13), listed(withADeliveryOnlyRestaurant(), R.id.deliverToMeButton))
    }

    @Test
    fun pickUpWithSeveralRestaurantsListsThoseThatOfferItWithTheirStatus() {
        val home = withADeliveryOnlyRestaurant()
        // the list is loaded again as it resumes, and keeps to pick-up
        assertEquals(listOf(11, 12), listed(home, R.id.pickItUpButton))
        val list = home.findViewById<RecyclerView>(R.id.restaurantsListRecyclerView)
        val row = list.getChildAt(0)
        assertEquals("Jalnetro Nørrebro", row.findViewById<TextView>(R.id.restaurantName).text.toString())
        val status = row.findViewById<TextView>(R.id.restaurantStatus).text.toString()
        // The status depends on the current time against the restaurant's hours, so any of the
        // four labels is accepted; the message shows the actual text on failure.
        assertTrue(status, status in listOf("Open", "Pre-order", "Closed", "On vacation"))
        for (id in listOf(R.id.locationDescriptionText, R.id.restaurantStatusDescriptionText)) {
            val text = row.findViewById<View>(id).findViewById<TextView>(R.id.descriptionText)
            assertTrue(text.isShown && text.lineCount in 1..2)
        }
        // Each row must be shorter than half the list, so at least two rows fit on screen.
        assertTrue(row.height < list.height / 2)
        // a row bound again to a restaurant with no address, hours or status keeps none of the last one's
        val adapter = list.adapter as RestaurantListAdapter
        adapter.restaurantsList[1].apply { address = null; workHours = null; restaurantStatus = null }
        // A fresh holder is bound first to position 0, then to position 1, whose fields were
        // nulled; all three texts must end up empty rather than keep restaurant 0's values.
        val holder = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 1)
        assertEquals(listOf("", "", ""), listOf(holder.address.findViewById<TextView>(R.id.descriptionText).text.toString(),
            holder.workHours.findViewById<TextView>(R.id.descriptionText).text.toString(), holder.status.text.toString()))
        Backend.tap(row.findViewById<View>(R.id.itemViewOverlay))
        // The menu is started from the activity that hosts the list, which is read from the list's
        // context.
        val menu = started(list.context as Activity)
        assertEquals(RestaurantMenuActivity::class.java.name, menu.component!!.className)
        // The tapped first row is restaurant 11, and it is passed whole as a parcelable extra.
        assertEquals(11, menu.getParcelableExtra<RestaurantListModel>("restaurant_model")!!.restaurantId)
    }

    @Test
    fun pickUpWithOneRestaurantOpensItsMenu() {
        val home = home { it["restaurants"].asJsonArray.remove(1) }
        Backend.tap(home.findViewById<View>(R.id.deliverToMeButton))
        val menu = started(home)
        assertEquals(RestaurantMenuActivity::class.java.name, menu.component!!.className)
    }

    @Test
    fun anotherRestaurantsBasketIsClearedOnlyAfterYes() {
        val home = home()
        val basket = BasketModel()
        basket.restaurantId = 12
        basket.restaurantName = "Jalnetro Dublin"
        // A saved basket for restaurant 12 makes a tap on restaurant 11's row ask before the
        // basket is cleared.
        AppSession.saveBasket(context, basket)
        val list = restaurantList(home)
        Backend.tap(list.getChildAt(0).findViewById<View>(R.id.itemViewOverlay))
        Backend.until { findDialog(home) != null }
        assertTrue(findDialog(home)!!.view!!.findViewById<TextView>(R.id.clearBasketTitleTextView).text.contains("Jalnetro Dublin"))
        Backend.tap(findDialog(home)!!.view!!.findViewById<View>(R.id.noButton))
        // After No, the basket still belongs to restaurant 12.
        assertEquals(12, AppSession.getBasket(context)!!.restaurantId)

        Backend.tap(list.getChildAt(0).findViewById<View>(R.id.itemViewOverlay))
        Backend.until { findDialog(home) != null }
        // This dialog button confirms: afterwards the basket is gone and the menu opens.
        Backend.tap(findDialog(home)!!.view!!.findViewById<View>(R.id.logOutButton))
        assertNull(AppSession.getBasket(context))
        assertEquals(RestaurantMenuActivity::class.java.name, started(home).component!!.className)
    }

    /**
     * The dialog is looked up in the picker fragment's parentFragmentManager under the tag
     * ClearBasketDialog, and the result is null while it is not shown.
     */
    private fun findDialog(home: HomeActivity): ClearBasketDialog? = (home.supportFragmentManager.findFragmentByTag("PickRestaurantFragment") as PickRestaurantFragment)
            .parentFragmentManager.findFragmentByTag("ClearBasketDialog") as ClearBasketDialog?

    @Test
    fun restaurantInfoShowsTheWeekAndOpensTheMap() {
        val home = home {
            it["restaurants"].asJsonArray.remove(0)
            // Once index 0 is removed, index 0 is the remaining restaurant; its address holds '#'
            // and '&', so the map link must encode them and keep them intact.
            it["restaurants"].asJsonArray[0].asJsonObject.addProperty("address", "12 Dame Street #4 & 5, Dublin 2")
        }
        Backend.tap(home.findViewById<View>(R.id.restaurantInfoTextView))
        val intent = started(home)
        // The info screen is built by hand from the intent that home started.
        val info = Robolectric.buildActivity(RestaurantInfoActivity::class.java, intent).setup().get()
        assertEquals("Jalnetro Dublin", info.findViewById<TextView>(R.id.restaurantInfoName).text.toString())
        val days = info.findViewById<RecyclerView>(R.id.workDaysList)
        val adapter = days.adapter!!
        assertEquals(7, adapter.itemCount)
        val row = adapter.createViewHolder(days, 0)
        // The row bound at today's index must show its day name in bold.
        adapter.bindViewHolder(row, CalendarUtils.getTodayIndex())
        val day = row.itemView.findViewById<TextView>(R.id.dayNameTextView)
        assertEquals(Typeface.BOLD, day.typeface.style)
        Backend.tap(info.findViewById<View>(R.id.seeOnMapLabel))
        val map = started(info).data.toString()
        assertTrue(map.startsWith("geo:"))
        // Everything after q= is URL-decoded and must equal the address set above exactly.
        assertEquals("12 Dame Street #4 & 5, Dublin 2", Uri.decode(map.substringAfter("q=")))
        Backend.tap(info.findViewById<View>(R.id.closeIconImageView))
        assertTrue(info.isFinishing)
    }

    @Test
    fun theListReloadsOnPullAndOnReturnFromTheErrorScreen() {
        val home = home()
        val list = restaurantList(home)
        // With the server stopped, the pull-to-refresh request fails and the error screen opens.
        server!!.stop()
        Backend.pull(list)
        val error = started(home)
        assertEquals(ErrorScreenActivity::class.java.name, error.component!!.className)

        server = Backend.start { it["restaurants"].asJsonArray.remove(1) }
        (home.supportFragmentManager.findFragmentByTag("PickRestaurantFragment") as PickRestaurantFragment).onResume()
        Backend.until { list.adapter!!.itemCount == 1 }
        assertEquals(1, list.adapter!!.itemCount)

        // back from the back stack, the list's new view shows the rows again
        val fragment = home.supportFragmentManager.findFragmentByTag("PickRestaurantFragment")!!
        // Detaching and reattaching destroys the fragment's view and creates a new one, so the
        // RecyclerView in shown is new and must get its adapter again.
        home.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        home.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        val shown = fragment.requireView().findViewById<RecyclerView>(R.id.restaurantsListRecyclerView)
        Backend.until { shown.adapter != null }
        assertEquals(1, shown.adapter!!.itemCount)
    }

    @Test
    fun signingInAgainLoadsTheOrdersAfreshWithoutDoublingThem() {
        server = Backend.start()
        Backend.logIn()
        Backend.order(11, 2001, 2)
        val home = Backend.home()
        assertEquals(1, home.restaurants.size)
        // Code 34 with RESULT_OK is the path taken after a login; the reload it triggers must
        // replace the restaurant list rather than add to it.
        home.onActivityResult(34, Activity.RESULT_OK, null)
        // No event marks the end of the reload, so the test waits half a second of wall time
        // before checking that the size is still 1.
        val settled = System.currentTimeMillis() + 500
        Backend.until { System.currentTimeMillis() > settled }
        assertEquals(1, home.restaurants.size)
    }
}
