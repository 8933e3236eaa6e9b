// Stand-in for Firebase Cloud Messaging (the push service, not rebuilt): the host's part, a new token or an
// incoming message, is handed in by the start command or a test calling onNewToken / onMessageReceived.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onNewToken(token: String) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}
}

class RemoteMessage(val data: Map<String, String>)
