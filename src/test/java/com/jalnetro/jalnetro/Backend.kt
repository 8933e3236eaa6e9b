/*
 * Shared helpers for the app's Robolectric tests. They start a local backend from seed JSON and
 * point the app's API at it, open screens as the app's own start chain would, drive them with real
 * touch events, and turn asynchronous API callbacks into return values. All waiting goes through
 * until, which alternates short sleeps with idling the main looper, so network replies posted to
 * the main thread get delivered. Screens build on each other: homeIntent runs the splash activity,
 * menu takes its family from that intent, and basket fills a menu and opens from its basket
 * button. value wraps call, which drives Reply.
 */
package com.jalnetro.jalnetro

import android.content.Intent
import android.os.Looper
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalnetro.jalnetro.api.service.ApiCalls
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.user.registration.model.CreateUserModel
import com.jalnetro.jalnetro.data.model.RestaurantListModel
import com.jalnetro.jalnetro.menu.activity.RestaurantMenuActivity
import com.jalnetro.jalnetro.basket.activity.BasketActivity
import com.jalnetro.jalnetro.menu.model.CartItem
import com.jalnetro.jalnetro.util.AppSession
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.model.FamilyModel
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalnetro.jalnetro.api.ApiManager
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.callback.VoidListener
import com.jalnetro.jalnetro.net.request.ApiConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.jalnetro.jalnetro.onboarding.HomeActivity
import com.jalnetro.jalnetro.onboarding.splash.SplashScreenActivity
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import java.io.File
import android.os.Parcel
import android.os.Parcelable
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import com.jalnetro.jalnetro.request.order.OrderAddon
import com.jalnetro.jalnetro.request.order.OrderItem
import com.jalnetro.jalnetro.request.order.OrderRequest
import com.jalnetro.jalnetro.api.service.OrderApi
import com.jalnetro.jalnetro.model2.PaymentResponse
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime

/** Test helpers: the backend stand-in on a free port, and waits for replies on the main thread. */
object Backend {

    /** Starts the stand-in, its seed data first changed by edit; its clock stands at noon today unless given. */
    fun start(clock: () -> LocalDateTime = { LocalDate.now().atTime(12, 0) }, edit: (JsonObject) -> Unit = {}): BackendServer {
        // The seed file path is relative to the working directory. edit changes only the parsed
        // copy, never the seed file.
        val data = JsonParser.parseString(File("stubs/server/data.json").readText()).asJsonObject
        edit(data)
        // Each start gets its own temporary copy of the edited data, which is removed when the JVM
        // exits.
        val file = File.createTempFile("data", ".json")
        file.deleteOnExit()
        file.writeText(data.toString())
        val server = BackendServer(file, clock)
        // Port 0 lets the server pick a free port. start returns it, and the base URL then uses it
        // on the loopback address.
        val port = server.start(0)
        ApiManager.init(RuntimeEnvironment.getApplication())
        ApiConfig.setBaseUrl("http://127.0.0.1:$port/")
        return server
    }

    /** Home as the launcher's start chain opens it, once its landing shows and each restaurant's order history has answered. */
    fun home(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().get()
        // Home is ready once the landing fragment exists with a view.
        until { home.supportFragmentManager.findFragmentByTag("LandingScreenFragment")?.view != null }
        // each restaurant's order history answers on its own and shows the landing screen again
        val settled = System.currentTimeMillis() + 500
        // This condition depends only on the clock, so the main looper keeps being idled for 500
        // ms whatever arrives.
        until { System.currentTimeMillis() > settled }
        return home
    }

    /** A server on a free port that answers every request with 200 and the body; the caller stops it. */
    fun answering(body: String): HttpServer {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") {
            val bytes = body.toByteArray()
            // In this HTTP server a length of -1 means no body and 0 would mean chunked, so an
            // empty body is sent with -1.
            it.sendResponseHeaders(200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            it.responseBody.write(bytes)
            it.close()
        }
        http.start()
        return http
    }

    /** The value as it comes back from a parcel. */
    fun <T : Parcelable> throughParcel(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        // Rewinds to the start so the creator reads what writeToParcel wrote.
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel)
    }

    /** A new account at the stand-in, through the app's sign-up call. */
    fun signUp(email: String, password: String, phone: String? = null): UserAccount {
        val context = RuntimeEnvironment.getApplication()
        val model = CreateUserModel()
        model.email = email
        model.password = password
        model.name = "Ann"
        model.phone = phone
        model.familyId = 1
        // checkConnectionAndRun gets the reply as its listener and the sign-up task as its work.
        // value fails the test if sign-up reports an error.
        return value { ApiCalls.checkConnectionAndRun(context, it, ApiCalls.SignupTask(context, model, it)) }
    }

    /** The intent with which the launcher's start chain opens Home. */
    fun homeIntent(): Intent {
        val app = RuntimeEnvironment.getApplication()
        // The launch intent for the app's own package, so the splash starts exactly as it does
        // from the launcher.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, intent).setup().get()
        // The splash hands off asynchronously. peek waits without consuming the intent, and
        // nextStartedActivity then takes it.
        until { shadowOf(splash).peekNextStartedActivity() != null }
        return shadowOf(splash).nextStartedActivity
    }

    /** The menu of the family's restaurant at index, as the restaurant list opens it. */
    fun menu(index: Int = 0): RestaurantMenuActivity {
        val context = RuntimeEnvironment.getApplication()
        // The family comes from the Home intent, so the restaurant list matches what the start
        // chain loaded. index must exist among its restaurants.
        val family = homeIntent().getParcelableExtra<FamilyModel>("family_model")!!
        val intent = Intent(context, RestaurantMenuActivity::class.java)
        intent.putExtra("restaurant_model", RestaurantListModel(context, family.restaurants!![index]))
        intent.putExtra("family_type_key", 2)
        val menu = Robolectric.buildActivity(RestaurantMenuActivity::class.java, intent).setup().get()
        // The menu is ready when its progress layout is gone.
        until { menu.findViewById<View>(R.id.progressBarLayout).visibility == View.GONE }
        return menu
    }

    /** The basket as the menu's basket button opens it, with two colas in it. */
    fun basket(): BasketActivity {
        val menu = menu()
        tapItem(menu, "Cola")
        // Two taps on the Cola row make the basket hold two.
        tapItem(menu, "Cola")
        tap(menu.findViewById<View>(R.id.basketButtonWrapperLayout))
        // The basket is built from the intent the menu's button started, so it gets the same
        // extras as in the app.
        val basket = Robolectric.buildActivity(BasketActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        until { basket.findViewById<View>(R.id.progressBarLayout).visibility == View.GONE }
        return basket
    }

    /** The menu's rows, as its list shows them. */
    fun rows(menu: RestaurantMenuActivity): List<CartItem> {
        // The row list is a private field of the activity, read by reflection; the cast is
        // unchecked.
        val field = RestaurantMenuActivity::class.java.getDeclaredField("restaurantMenuModelList").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return field.get(menu) as List<CartItem>
    }

    /** A tap on the menu row of the item, scrolled to as a user scrolls to it. */
    fun tapItem(menu: RestaurantMenuActivity, title: String) {
        val list = menu.findViewById<RecyclerView>(R.id.menuRecyclerView)
        // A title with no row gives -1, so the view holder lookup below finds nothing and the !!
        // throws.
        val position = rows(menu).indexOfFirst { it.item?.title == title }
        list.scrollToPosition(position)
        // Idling lets the list lay out the scrolled-to rows before the holder is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        tap(list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.menuItemLayout))
    }

    /** A complete profile, saved as Login saves it. */
    fun logIn(): UserAccount {
        val account = signUp("ann@example.com", "secret12", "12345678")
        // The calling code is set after sign-up so that the saved profile is complete.
        account.callingCode = 45
        AppSession.saveProfile(RuntimeEnvironment.getApplication(), account)
        return account
    }

    /** The payment types the picker lists once the basket's checkout has loaded them, by type. */
    fun paymentTypes(basket: BasketActivity): Map<String, View> {
        until { basket.findViewById<View>(R.id.selectPaymentLayout).visibility == View.VISIBLE }
        val types = basket.findViewById<RecyclerView>(R.id.paymentMethodsRecyclerView)
        // Idling lays out the payment rows. Only rows present as children are mapped, keyed by
        // their payment type tag, and a later duplicate tag replaces an earlier one.
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until types.childCount).map { types.getChildAt(it).findViewById<View>(R.id.paymentTypeItem) }
            .associateBy { it.getTag(R.id.payment_type_tag) as String }
    }

    /** An order paid in cash at the backend for the logged-in user: quantity of the menu item with its add-ons, at the restaurant. */
    fun order(restaurantId: Int, itemId: Int, quantity: Int, addOnIds: List<Int> = emptyList()): Int {
        val order = OrderRequest()
        order.items = listOf(OrderItem().apply {
            this.itemId = itemId; this.quantity = quantity; addons = addOnIds.map { OrderAddon().apply { addonId = it } }
        })
        order.restaurantId = restaurantId
        order.paidBy = 1
        // The created order's id is returned, and a reply without one fails at the !!.
        return value<PaymentResponse> { OrderApi().createOrder(RuntimeEnvironment.getApplication(), order, it) }.orderId!!
    }

    /**
     * A finger's tap at the centre of the view where the screen shows it (scrolled into sight first, as a user
     * would); fails for a view that is hidden, 0 px in size or off the window.
     */
    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idle()
        // Scrolls the view's ancestors so the whole view shows, applied at once rather than
        // animated.
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        shadowOf(Looper.getMainLooper()).idle()
        val root = view.rootView
        // Window coordinates plus half the size give the centre: a 100×60 view at 40, 300 is
        // tapped at 90, 330.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        // The tap point must lie inside the root view, or the test fails with the view named in
        // the message.
        assertTrue("$view is not on screen", view.isShown && view.width > 0 && view.height > 0 &&
                x in 0f..root.width.toFloat() && y in 0f..root.height.toFloat())
        val time = SystemClock.uptimeMillis()
        // Dispatched at the root, so every parent's interception and any overlapping view decide
        // who receives it, as with a real finger. Up follows down 50 ms later.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A finger's pull down from the top of the view, as a user pulls a list to refresh it. */
    fun pull(view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        // The pull starts 10 px below the view's top.
        val y = at[1] + 10f
        val time = SystemClock.uptimeMillis()
        // A down, three moves and an up, 20 ms apart, leave the finger 300 px below where it
        // started.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 20f, MotionEvent.ACTION_MOVE to 150f,
                MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f).forEachIndexed { i, (action, dy) ->
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20L, action, x, y + dy, 0))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // the spinner's animation has run; the host then calls the spinner's onAnimationEnd, Robolectric does not
        var refresh = view
        // Walks up the parents to the nearest refresh layout that holds the view.
        while (refresh !is SwipeRefreshLayout) refresh = refresh.parent as View
        // The spinner is taken to be the refresh layout's first image view child.
        val spinner = (0 until refresh.childCount).map { refresh.getChildAt(it) }.first { it is ImageView }
        // onAnimationEnd is protected on View, so it is made accessible through reflection.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun until(done: () -> Boolean) {
        // Polls for at most 10 s and then returns silently, so callers assert afterwards to catch
        // a timeout.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(5)
            // Idling each round runs main-thread work, such as delivered replies and posted UI
            // updates.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Serves as a listener for both callback styles and records whichever outcome arrives.
     * onMainThread reflects whichever of onResponse and onComplete ran last.
     */
    class Reply<T> : VoidListener(), ResponseListener<T> {
        var value: T? = null
        var error: Int? = null
        var complete = false
        var onMainThread = false
        override fun onResponse(response: T) { value = response; onMainThread = Looper.myLooper() == Looper.getMainLooper() }
        override fun onError(responseCode: Int) { error = responseCode }
        override fun onComplete() { complete = true; onMainThread = Looper.myLooper() == Looper.getMainLooper() }
    }

    fun <T> call(start: (Reply<T>) -> Unit): Reply<T> {
        val reply = Reply<T>()
        start(reply)
        // Any one outcome ends the wait: a value, an error code or completion.
        until { reply.value != null || reply.error != null || reply.complete }
        return reply
    }

    fun <T> value(start: (Reply<T>) -> Unit): T {
        val reply = call(start)
        assertEquals(null, reply.error)
        // After a timeout both fields are null, so the error check passes and the !! fails here.
        return reply.value!!
    }
}
