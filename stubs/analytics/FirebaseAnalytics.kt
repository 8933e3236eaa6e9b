// Stand-in for Firebase Analytics (analytics, not rebuilt): logs events and screens to the device log.
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    companion object {
        fun getInstance(context: Context): FirebaseAnalytics = FirebaseAnalytics()
    }

    /**
     * Empty here; Firebase clears the app's analytics data and resets its instance ID.
     */
    fun resetAnalyticsData() {}

    fun logEvent(name: String, params: Bundle?) {
        Log.d("FirebaseAnalytics", "$name $params")
    }

    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        Log.d("FirebaseAnalytics", "screen $screenName")
    }
}
