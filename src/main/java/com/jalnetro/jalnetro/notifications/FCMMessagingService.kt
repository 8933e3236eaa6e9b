/*
 * Handles Firebase Cloud Messaging callbacks by storing new registration tokens and turning
 * incoming data messages into system notifications. onNewToken saves the token in AppSession and
 * passes it to PushTokenApi. When a saved profile holds a different token in its message field, it
 * also calls updateUser, and TokenUpdateCallback writes the token back into the profile.
 * onMessageReceived reads orderId, restauranId, ordersAt and alert from the data payload and
 * builds a notification that opens SplashScreenActivity. It makes sure channel "101" exists, posts
 * a NotificationEvent and shows the notification under the order id. Any parse failure is logged
 * and nothing is shown.
 */
package com.jalnetro.jalnetro.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.api.ApiManager
import com.jalnetro.jalnetro.api.service.ApiCalls
import com.jalnetro.jalnetro.api.service.PushTokenApi
import com.jalnetro.jalnetro.request.DeviceTokenRequest
import com.jalnetro.jalnetro.model2.ApiResult
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.onboarding.splash.SplashScreenActivity
import com.jalnetro.jalnetro.util.AppSession

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONException

import java.util.Objects

class FCMMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        AppSession.setFcmToken(this, token)
        ApiManager.getInstance()
        PushTokenApi.savePushToken(applicationContext, token, null)
        val session = AppSession.loadProfile(this)
        // The profile's message field holds the last token sent to the server, so an unchanged
        // token skips updateUser. With no saved profile, only the local save and the PushTokenApi
        // call happen.
        if (session != null && !TextUtils.equals(token, session.message)) {
            val request = DeviceTokenRequest(token)
            ApiManager.getInstance()
            ApiCalls.updateUser(this, request, 1, TokenUpdateCallback(this, token))
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        remoteMessage.data.isEmpty()
        val data = remoteMessage.data
        try {
            // A missing key throws from requireNonNull and a non-numeric value throws
            // NumberFormatException. Both reach the catch below, so no notification appears. For
            // example, orderId "42" becomes notification id 42.
            val orderId = Integer.valueOf(Objects.requireNonNull(data["orderId"]))
            val restaurantId = Integer.valueOf(Objects.requireNonNull(data["restauranId"]))
            parseIntList(data["ordersAt"])
            val alert = data["alert"]
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val i = Intent(this, SplashScreenActivity::class.java)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // FLAG_CANCEL_CURRENT cancels the previous request-code-0 intent, so taps on older
            // notifications from here stop working. Android 12 and later require a mutability flag.
            val pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            // The channel id must match the channel created below, or the notification is not
            // displayed on Android 8 and later.
            val mBuilder = NotificationCompat.Builder(this, "101")
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher))
                    .setContentTitle(getString(R.string.app_name))
            mBuilder.setContentText(alert)
            mBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(alert))
            mBuilder.setContentIntent(pendingIntent)
            // The channel is created only on the first message. Later messages find it and keep
            // any settings the user has changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel("101") == null) {
                val notificationChannel = NotificationChannel("101", "MealBell", NotificationManager.IMPORTANCE_HIGH)
                notificationChannel.lightColor = Color.GREEN
                notificationChannel.enableVibration(true)
                notificationManager.createNotificationChannel(notificationChannel)
            }
            // Posted before the notification is shown. Subscribers receive only the signal, not
            // the order data.
            EventBus.getDefault().post(NotificationEvent())
            // Using the order id as the notification id means a later message for the same order
            // replaces the earlier notification instead of adding a second one.
            notificationManager.notify(orderId!!, mBuilder.build())
        } catch (c: Exception) {
            Log.d("FCMMessagingService", "Could not parse FCM message: $c")
        }

    }

    /**
     * Returns the integers in a JSON array string, for example "[3,7]" gives [3, 7]. It returns
     * null for null input, an empty array, or text that fails to parse as an array of ints; the
     * JSONException is printed.
     */
    private fun parseIntList(data: String?): ArrayList<Int>? {
        if (data != null) {
            try {
                val jsonArray = JSONArray(data)
                if (jsonArray.length() > 0) {
                    val listIds = ArrayList<Int>()
                    for (i in 0 until jsonArray.length()) {
                        listIds.add(jsonArray.getInt(i))
                    }
                    return listIds
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        return null
    }

    /**
     * Runs after updateUser succeeds and stores the accepted token in the profile's message field,
     * so later identical tokens are not resent. Errors are ignored and leave the stored value
     * unchanged.
     */
    private class TokenUpdateCallback internal constructor(private val service: FCMMessagingService, private val token: String) : ResponseListener<ApiResult> {

        override fun onResponse(response: ApiResult) {
            val session = AppSession.loadProfile(service)
            session?.message = token
            AppSession.saveProfile(service, session)
        }

        override fun onError(i: Int) {}
    }

    companion object
}
