/*
 * Robolectric tests of FCMMessagingService against a stub backend, covering token refresh and
 * order messages. service() starts the server, loads the family through Backend.homeIntent and
 * then creates the service, so every test must call it first for stop() to have a server to stop.
 * A new token must reach the session, the backend device registry and the user profile. An order
 * message must post a notification, open the splash screen when tapped and reload an open order
 * history.
 */
package com.jalnetro.jalnetro.notifications

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.jalnetro.jalnetro.Backend
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.api.service.ApiCalls
import com.jalnetro.jalnetro.model.FamilyModel
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.onboarding.splash.SplashScreenActivity
import com.jalnetro.jalnetro.order.history.OrderHistoryActivity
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
import java.io.Serializable

@RunWith(RobolectricTestRunner::class)
class PushTest {

    /**
     * lateinit because service() assigns it; stop() relies on every test calling service().
     */
    private lateinit var server: BackendServer
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        server.stop()
        AppSession.clearSession(context)
    }

    /** The service as the push service starts it, after the app has loaded its family. */
    private fun service(): FCMMessagingService {
        server = Backend.start()
        Backend.homeIntent()
        return Robolectric.buildService(FCMMessagingService::class.java).create().get()
    }

    @Test
    fun aNewTokenIsStoredRegisteredForTheFamilyAndSavedOnTheUser() {
        val service = service()
        // Logging in after the service exists means the token below is saved against a logged-in
        // user.
        Backend.logIn()
        service.onNewToken("token-2")
        // The profile's message field carries the token; waiting for it covers the asynchronous
        // save before the other checks run.
        Backend.until { AppSession.loadProfile(context)!!.message == "token-2" }
        assertEquals("token-2", AppSession.getFcmToken(context))
        assertEquals(1, server.devices["token-2"])
        assertEquals("token-2", Backend.value<UserAccount> { ApiCalls.CurrentUserTask(context, it).run() }.message)
    }

    @Test
    fun anOrderMessageNotifiesOpensTheSplashAndReloadsAnOpenHistory() {
        val service = service()
        val restaurants = Backend.homeIntent().getParcelableExtra<FamilyModel>("family_model")!!.restaurants!!
        Backend.logIn()
        // The history screen takes the family's restaurants under restaurant_list_key, as an
        // ArrayList so it can be put into the intent as Serializable.
        val intent = Intent(context, OrderHistoryActivity::class.java).putExtra("restaurant_list_key", ArrayList(restaurants) as Serializable)
        val history = Robolectric.buildActivity(OrderHistoryActivity::class.java, intent).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.orderHistoryRecyclerView)
        Backend.until { list.adapter != null }
        // The order is placed only after the history has loaded, so it can appear there only
        // through a reload the push triggers.
        val orderId = Backend.order(11, 2001, 1)

        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // A message with the order id but without the restauranId key posts nothing.
        service.onMessageReceived(RemoteMessage(mapOf("orderId" to "$orderId", "alert" to "Your order is ready")))
        assertEquals(0, notifications.size())
        service.onMessageReceived(RemoteMessage(mapOf("orderId" to "$orderId", "restauranId" to "11", "alert" to "Your order is ready")))
        assertEquals(1, notifications.size())
        // The notification is posted under the order id, so it can be looked up by that id.
        val notification = notifications.getNotification(orderId)
        assertEquals("Your order is ready", notification.extras.getString("android.text"))
        assertEquals(SplashScreenActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        // The open history reloads by itself on the push and then shows the new order.
        Backend.until { list.adapter!!.itemCount == 1 }
        assertEquals(1, list.adapter!!.itemCount)
    }
}
