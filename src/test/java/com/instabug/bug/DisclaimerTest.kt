/*
 * Robolectric tests of the bug-report data screen. The screen lists one DisclaimerItem row per
 * piece of report data, leaves out rows with nothing to show or whose feature is off, and opens a
 * details view for some rows. Report state, user steps and feature states live in singletons, so
 * each test sets them up before it builds the screen, and tearDown clears them.
 */
package com.instabug.bug

import android.app.Activity
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import com.instabug.bug.model.BugReport
import com.instabug.bug.view.BugReportingActivity
import com.instabug.bug.view.disclaimer.DisclaimerDetailsFragment
import com.instabug.bug.view.disclaimer.DisclaimerItem
import com.instabug.library.Feature
import com.instabug.library.FeatureManager
import com.instabug.library.Instabug
import com.instabug.library.R
import com.instabug.library.core.InstabugCore
import com.instabug.library.model.State
import com.instabug.library.model.UserStep
import com.instabug.library.tracking.StepRecorder
import com.instabug.library.visualusersteps.VisualUserSteps
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DisclaimerTest {

    /** The host starts a report on its current screen and opens the bug-report screen. */
    private fun reportScreen(): BugReportingActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Instabug.setApplicationContext(host)
        // The report has to exist before the screen is created, because the screen's rows come
        // from it.
        BugReportManager.getInstance().bugReport = BugReport(State(host))
        val screen = Robolectric.buildActivity(BugReportingActivity::class.java).setup().get()
        // Runs posted main-thread work so the list is filled before the test reads it.
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    private fun rows(screen: BugReportingActivity): List<DisclaimerItem> {
        val list = screen.findViewById<ListView>(R.id.instabug_disclaimer_list)
        // Reads every adapter item, not only the rows laid out on screen.
        return (0 until list.adapter.count).map { list.adapter.getItem(it) as DisclaimerItem }
    }

    @After
    fun tearDown() {
        // Clears cached feature states and recorded steps so they do not carry into the next test.
        FeatureManager.getInstance().flushCache(null)
        StepRecorder.getInstance().steps.clear()
    }

    @Test
    fun theReportScreenListsTheReportsDataAndOpensALongRowsDetails() {
        InstabugCore.setUserData("ana@example.com", "Ana")
        StepRecorder.getInstance().steps.add(UserStep().apply { type = UserStep.GestureType.TAP; message = "Tap in \"Pay\"" })
        // A text step and a visual step give both step rows something to list.
        VisualUserSteps.getInstance().record(UserStep.GestureType.TAP, "BasketActivity", "Pay")
        val screen = reportScreen()
        assertEquals(screen.getString(R.string.ib_str_report_data), screen.title)
        val rows = rows(screen)
        val keys = rows.map { it.key }
        assertEquals("BUNDLE ID", keys[0])
        assertEquals(screen.packageName, rows[0].value)
        assertTrue(keys.containsAll(listOf("BATTERY", "DEVICE ROOTED", "EMAIL", "MEMORY", "OS", "STORAGE", "USER STEPS", "USER REPRO STEPS", "WIFI STATE")))
        assertEquals("ana@example.com", rows.first { it.key == "EMAIL" }.value)
        // A log with nothing in it gets no row at all.
        assertFalse("empty console log", keys.contains("CONSOLE LOG"))
        assertFalse("no network log", keys.contains("NETWORK LOG"))

        val list = screen.findViewById<ListView>(R.id.instabug_disclaimer_list)
        val os = keys.indexOf("OS")
        // Clicking the OS row leaves the list in place, and no details fragment appears.
        list.performItemClick(list.adapter.getView(os, null, list), os, os.toLong())
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(screen.supportFragmentManager.findFragmentById(R.id.instabug_fragment_container) is DisclaimerDetailsFragment)

        val steps = keys.indexOf("USER STEPS")
        // The user-steps row shows no value inline; its content appears only in the details view.
        assertEquals("", (list.adapter.getView(steps, null, list).findViewById<TextView>(R.id.tvValue)).text.toString())
        list.performItemClick(list.adapter.getView(steps, null, list), steps, steps.toLong())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.instabug_fragment_container) is DisclaimerDetailsFragment)
        // With one recorded step, the details read as a bracketed list holding its message.
        assertEquals("[Tap in \"Pay\"]", screen.findViewById<TextView>(R.id.instabug_disclaimer_details).text.toString())
    }

    @Test
    fun featureGatedRowsAreLeftOutWhenTheirFeatureIsOff() {
        StepRecorder.getInstance().steps.add(UserStep().apply { message = "Tap in \"Pay\"" })
        // With both step features disabled, their rows drop out even though a step was recorded,
        // while MEMORY, which no feature gates here, stays.
        FeatureManager.getInstance().setState(Feature.TRACK_USER_STEPS, Feature.State.DISABLED)
        FeatureManager.getInstance().setState(Feature.REPRO_STEPS, Feature.State.DISABLED)
        val keys = rows(reportScreen()).map { it.key }
        assertFalse(keys.contains("USER STEPS"))
        assertFalse(keys.contains("USER REPRO STEPS"))
        assertTrue(keys.contains("MEMORY"))
    }
}
