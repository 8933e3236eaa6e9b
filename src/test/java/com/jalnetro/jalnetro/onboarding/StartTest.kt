package com.jalnetro.jalnetro.onboarding

import android.app.Activity
import android.content.Intent
import com.jalnetro.jalnetro.Backend
import com.jalnetro.jalnetro.model.FamilyModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = Backend.start()
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun nextScreen(from: Activity): Intent {
        Backend.until { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }

    @Test
    fun launcherLoadsTheFamilyAndOpensHome() {
        val splash = launch()
        val home = nextScreen(splash)
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals(2, home.getParcelableExtra<FamilyModel>("family_model")!!.restaurants!!.size)
        Robolectric.buildActivity(HomeActivity::class.java, home).setup()
    }
}
