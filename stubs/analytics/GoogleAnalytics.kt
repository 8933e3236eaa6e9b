// Stand-in for Google Analytics (analytics, not rebuilt): trackers log their hits to the device log.
package com.google.android.gms.analytics

import android.content.Context
import android.util.Log

class GoogleAnalytics private constructor() {

    companion object {
        fun getInstance(context: Context): GoogleAnalytics = GoogleAnalytics()
    }

    /**
     * Ignores configResId, which Google Analytics reads the tracker's settings from.
     */
    fun newTracker(configResId: Int): Tracker = Tracker()
}

class Tracker {
    private var screenName: String? = null

    fun setScreenName(name: String?) {
        screenName = name
    }

    fun send(params: Map<String, String>) {
        Log.d("Tracker", "$screenName $params")
    }
}

class HitBuilders {
    class ScreenViewBuilder {
        fun build(): Map<String, String> = mapOf("&t" to "screenview")
    }
}
