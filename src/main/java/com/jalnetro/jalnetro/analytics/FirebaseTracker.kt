/*
 * Holds one shared Firebase Analytics wrapper for events and screen names. getInstance throws
 * until initialize has run on some instance.
 */
package com.jalnetro.jalnetro.analytics

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseTracker() {

    companion object {
        private lateinit var instance: FirebaseTracker
        fun getInstance(): FirebaseTracker {
            return instance
        }
    }

    private var firebaseAnalytics: FirebaseAnalytics? = null

    private constructor(context: Context) : this() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        // Every construction clears the analytics data collected so far, so each initialize call
        // starts afresh.
        firebaseAnalytics?.resetAnalyticsData()
    }

    @Synchronized
    fun initialize(context: Context) {
        instance = FirebaseTracker(context)
    }

    fun logEvent(eventName: String, props: Bundle) {
        firebaseAnalytics?.logEvent(eventName, props)
    }

    fun logEventSanitized(eventName: String) {
        // Each run of whitespace becomes one underscore, so "Add to cart" becomes "Add_to_cart".
        // The event is sent with no parameters.
        val name = eventName.replace("""\s+""".toRegex(), "_")
        firebaseAnalytics?.logEvent(name, Bundle())
    }

    fun trackScreen(activity: AppCompatActivity, screenName: String) {
        firebaseAnalytics?.setCurrentScreen(activity, screenName, screenName)
    }

}
