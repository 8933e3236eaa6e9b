/*
 * The entry point: onCreate runs once per process before any activity, setting up the API layer
 * first and then both analytics trackers.
 */
package com.jalnetro.jalnetro

import android.app.Application
import android.content.Context
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.api.ApiManager
import com.jalnetro.jalnetro.util.AppSession

/** The app: runs the one-time set-ups of networking and analytics. */
class PhoenixApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        ApiManager.init(this)
        AnalyticsManager().initialize(this)
        FirebaseTracker().initialize(this)
    }

    companion object {
        /** The family this app shows: the one stored from the last load, else the built-in one. */
        fun getFamilyId(context: Context): String = AppSession.getFamilyId(context).toString()
    }
}
