// Stand-in for Facebook app events (analytics, not rebuilt): logs each event to the device log.
package com.facebook.appevents

import android.content.Context
import android.os.Bundle
import android.util.Log

class AppEventsLogger private constructor() {

    companion object {
        /**
         * The context is ignored here, while the Facebook SDK uses it to set up the logger.
         */
        fun newLogger(context: Context): AppEventsLogger = AppEventsLogger()
    }

    fun logEvent(eventName: String, parameters: Bundle? = null) {
        Log.d("AppEventsLogger", "$eventName $parameters")
    }
}
