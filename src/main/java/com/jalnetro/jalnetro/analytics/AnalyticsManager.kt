/*
 * Holds one shared analytics helper. It sends app events to the Facebook event logger and screen
 * views to a Google Analytics tracker built from the global_tracker configuration.
 */
package com.jalnetro.jalnetro.analytics

import android.content.Context
import android.os.Bundle
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.jalnetro.jalnetro.R

class AnalyticsManager() {

    companion object {
        private lateinit var instance: AnalyticsManager

        /**
         * Reading the instance before initialize has run throws, because the lateinit property is
         * still unset.
         */
        fun getInstance() = instance

    }

    private var appEvents: AppEventsLogger? = null
    private var tracker: Tracker? = null

    private constructor(context: Context) : this() {
        appEvents = AppEventsLogger.newLogger(context)
        tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker)
    }

    /**
     * initialize is called on an existing object, such as one made with the public no-argument
     * constructor, and replaces the shared instance with one built from the context.
     */
    @Synchronized
    fun initialize(context: Context) {
        instance = AnalyticsManager(context)
    }

    fun logEvent(eventName: String, key: String, value: String) {
        val params = Bundle()
        params.putString(key, value)
        // Wraps the single key and value into a bundle. Without a logger, the call does nothing.
        appEvents?.logEvent(eventName, params)
    }

    fun logEventWithBundle(eventName: String, params: Bundle?) {
        if (params != null)
            appEvents?.logEvent(eventName, params)
        else
            appEvents?.logEvent(eventName)

    }

    fun trackScreen(screenName: String) {
        with(tracker) {
            this?.setScreenName(screenName)
            this?.send(HitBuilders.ScreenViewBuilder().build())
        }
    }
}
