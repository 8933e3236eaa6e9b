/*
 * Robolectric tests of the launch chain: the app's launcher activity loads the family from the
 * BackendServer and then opens home, the update screen or the error screen. launch() finds the
 * launcher class through the package manager, as a device would. nextScreen() waits for the next
 * started intent and takes it off the queue, and each test builds that intent into the next
 * activity by hand. Connectivity is switched off and on through the ConnectivityManager shadow.
 */
package com.jalnetro.jalnetro.onboarding

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.google.gson.JsonArray
import com.jalnetro.jalnetro.Backend
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.error.ErrorScreenActivity
import com.jalnetro.jalnetro.model.FamilyModel
import com.jalnetro.jalnetro.onboarding.update.UpdateAppActivity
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

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private var server: BackendServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    private fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        // getLaunchIntentForPackage reads the manifest, so the test follows whichever activity is
        // declared as the launcher.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun nextScreen(from: Activity): Intent {
        Backend.until { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }

    private val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    /**
     * Captured when the test class is constructed, so offline(false) can restore the original
     * network.
     */
    private val network = manager.activeNetworkInfo

    private fun offline(offline: Boolean) {
        // A null active network is how the app is made to see no connection.
        shadowOf(manager).setActiveNetworkInfo(if (offline) null else network)
    }

    @Test
    fun launcherLoadsTheFamilyAndOpensHome() {
        server = Backend.start()
        val splash = launch()
        val home = nextScreen(splash)
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // The default payload has two restaurants, and both reach home inside the family extra.
        assertEquals(2, home.getParcelableExtra<FamilyModel>("family_model")!!.restaurants!!.size)
        assertTrue(splash.isFinishing)
        // Building home from this intent checks that the extras are enough to start it.
        Robolectric.buildActivity(HomeActivity::class.java, home).setup()
    }

    @Test
    fun anUpdateOpensTheStoreOrGoesHome() {
        // A current version of 7.3.0 makes the launch chain route to the update screen instead of
        // home.
        server = Backend.start { it["appVersion"].asJsonObject.addProperty("current", "7.3.0") }
        val intent = nextScreen(launch())
        assertEquals(UpdateAppActivity::class.java.name, intent.component!!.className)
        val update = Robolectric.buildActivity(UpdateAppActivity::class.java, intent).setup().get()
        Backend.tap(update.findViewById<View>(R.id.updateButton))
        // The update button opens a store link that carries the app's package id.
        assertTrue(nextScreen(update).data.toString().contains("details?id=com.jalnetro.jalnetro"))
        Backend.tap(update.findViewById<View>(R.id.closeIconImageView))
        assertEquals(HomeActivity::class.java.name, nextScreen(update).component!!.className)
    }

    @Test
    fun aForcedUpdateCannotBeClosed() {
        // Setting minimum as well as current makes the update required, so the screen offers no
        // way out.
        server = Backend.start { it["appVersion"].asJsonObject.addProperty("minimum", "7.3.0"); it["appVersion"].asJsonObject.addProperty("current", "7.3.0") }
        val update = Robolectric.buildActivity(UpdateAppActivity::class.java, nextScreen(launch())).setup().get()
        assertEquals(View.GONE, update.findViewById<View>(R.id.closeIconImageView).visibility)
    }

    @Test
    fun withoutNetworkTheErrorScreenRetriesOrCloses() {
        server = Backend.start()
        offline(true)
        val splash = launch()
        val errorIntent = nextScreen(splash)
        // The code travels as an int extra; 0 is only the fallback for when the extra is absent.
        assertEquals(1002, errorIntent.getIntExtra("error_code_key", 0))
        val error = Robolectric.buildActivity(ErrorScreenActivity::class.java, errorIntent).setup().get()
        assertEquals(error.getString(R.string.error_no_internet_connection_title), error.findViewById<TextView>(R.id.errorTitle).text)
        Backend.tap(error.findViewById<View>(R.id.retryTextView))
        // Retry finishes the error screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(error).resultCode)

        offline(false)
        // With the network back, the OK result is handed to the splash by hand, and the splash
        // must then continue to home.
        shadowOf(splash).receiveResult(errorIntent, Activity.RESULT_OK, Intent())
        assertEquals(HomeActivity::class.java.name, nextScreen(splash).component!!.className)

        val again = launch()
        offline(true)
        // A fresh splash that is still offline and gets CANCELED from the error screen must close.
        shadowOf(again).receiveResult(errorIntent, Activity.RESULT_CANCELED, null)
        assertTrue(again.isFinishing)
    }

    @Test
    fun anEmptyFamilyShowsItsErrorWithoutRetry() {
        // The payload's restaurants are replaced by an empty array, which leaves the family empty.
        server = Backend.start { it.add("restaurants", JsonArray()) }
        val errorIntent = nextScreen(launch())
        assertEquals(1003, errorIntent.getIntExtra("error_code_key", 0))
        val error = Robolectric.buildActivity(ErrorScreenActivity::class.java, errorIntent).setup().get()
        assertEquals(error.getString(R.string.error_empty_family_title), error.findViewById<TextView>(R.id.errorTitle).text)
        assertEquals(View.GONE, error.findViewById<View>(R.id.retryTextView).visibility)
    }
}
