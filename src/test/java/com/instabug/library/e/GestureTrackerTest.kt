/*
 * Checks that the gesture tracker turns gestures into user steps. It finds the view under the
 * gesture's point on the current activity, names the step by that view's type and text, and also
 * appends to the visual user steps. setUp builds a fixed 480×800 screen so coordinates map to
 * known views, and clears the shared step recorder; tearDown flushes the feature cache. Touches go
 * through the tracker's tap detector, with timeouts simulated on the main looper. Flings and
 * pinches go straight to recordGesture.
 */
package com.instabug.library.e

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import com.instabug.library.Feature
import com.instabug.library.FeatureManager
import com.instabug.library.Instabug
import com.instabug.library.model.UserStep
import com.instabug.library.tracking.StepRecorder
import com.instabug.library.visualusersteps.VisualUserSteps
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GestureTrackerTest {

    private lateinit var screen: Activity
    /**
     * This is a getter, not a stored value, so each use reads the recorder singleton's current
     * list.
     */
    private val steps get() = StepRecorder.getInstance().steps

    /** The host's current screen: a button (0-100), a scroll view (100-400) with a label at its top, a seek bar (400-500), a spacer. */
    @Before
    fun setUp() {
        Instabug.setApplicationContext(RuntimeEnvironment.getApplication())
        screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        val label = TextView(screen).apply { text = "Menu" }
        // The children stack vertically: button at 0-100, scroll view at 100-400, seek bar at
        // 400-500 and spacer at 500-600. Nothing sits below 600.
        screen.setContentView(LinearLayout(screen).apply {
            orientation = LinearLayout.VERTICAL
            addView(Button(screen).apply { text = "Order the chicken curry now" }, LinearLayout.LayoutParams(480, 100))
            addView(ScrollView(screen).apply { addView(label, 480, 300) }, LinearLayout.LayoutParams(480, 300))
            addView(SeekBar(screen), LinearLayout.LayoutParams(480, 100))
            addView(View(screen), LinearLayout.LayoutParams(480, 100))
        })
        val decor = screen.window.decorView
        // Measured and laid out by hand at exact sizes, so every child has the bounds above before
        // any gesture is hit-tested.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 480, 800)
        // Cleared after layout, so that setup leaves no steps for the assertions to count.
        steps.clear()
    }

    @After
    fun tearDown() {
        // Feature state is shared across tests and the second test disables two features, so the
        // cache is flushed after every test.
        FeatureManager.getInstance().flushCache(screen)
    }

    /**
     * Always a single pointer at x 20, so only y picks the view. The shared down time ties the
     * events of one gesture together.
     */
    private fun event(action: Int, down: Long, y: Float) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 20f, y, 0)

    @Test
    fun tapsAndLongPressesOnTheCurrentScreenBecomeUserSteps() {
        val tracker = GestureTracker()
        var down = SystemClock.uptimeMillis()
        tracker.tapDetector.onTouchEvent(event(MotionEvent.ACTION_DOWN, down, 50f))
        tracker.tapDetector.onTouchEvent(event(MotionEvent.ACTION_UP, down, 50f))
        // Waiting out the double-tap timeout before the next touch keeps the first touch from
        // pairing with it into a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10L))

        down = SystemClock.uptimeMillis()
        tracker.tapDetector.onTouchEvent(event(MotionEvent.ACTION_DOWN, down, 120f))
        // Holding the second press past the long-press timeout at y 120 makes it a long press on
        // the "Menu" label at the scroll view's top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200L))
        tracker.tapDetector.onTouchEvent(event(MotionEvent.ACTION_UP, down, 120f))

        assertEquals(listOf(UserStep.GestureType.TAP, UserStep.GestureType.LONG_PRESS), steps.map { it.type })
        val tap = steps[0]
        assertEquals("android.widget.Button", tap.viewType)
        // The 27-character button text is cut to its first 15 characters plus "...".
        assertEquals("Order the chick...", tap.viewText)
        assertEquals(screen.javaClass.name, tap.activityName)
        assertEquals("Tap in \"Order the chick...\" of type \"android.widget.Button\" in \"${screen.javaClass.name}\"", tap.message)
        assertEquals("Menu", steps[1].viewText)
        val visual = JSONArray(VisualUserSteps.getInstance().toString())
        // The long press is the last visual step, so the tap is the entry just before it.
        assertEquals("Order the chick...", visual.getJSONObject(visual.length() - 2).getString("title"))
    }

    @Test
    fun flingsBecomeScrollsOrSwipesOnTheirViewPinchesNameTheScreenAndTheFeaturesGateRecording() {
        val tracker = GestureTracker()
        tracker.recordGesture(UserStep.GestureType.FLING, 20f, 150f)
        tracker.recordGesture(UserStep.GestureType.FLING, 20f, 450f)
        // The fling at 150 lands in the scroll view and becomes a scroll, and the one at 450 hits
        // the seek bar and becomes a swipe. The one at 550 on the plain spacer adds no step, as
        // the three types below show.
        tracker.recordGesture(UserStep.GestureType.FLING, 20f, 550f)
        tracker.recordGesture(UserStep.GestureType.PINCH, 20f, 550f)
        assertEquals(listOf(UserStep.GestureType.SCROLL, UserStep.GestureType.SWIPE, UserStep.GestureType.PINCH), steps.map { it.type })
        assertEquals("android.widget.ScrollView", steps[0].viewType)
        assertEquals("Scroll in \"android.widget.ScrollView\" in \"${screen.javaClass.name}\"", steps[0].message)
        assertEquals("android.widget.SeekBar", steps[1].viewType)
        assertEquals("Pinch in ${screen.javaClass.name}", steps[2].message)
        val visual = JSONArray(VisualUserSteps.getInstance().toString())
        assertEquals(screen.javaClass.simpleName, visual.getJSONObject(visual.length() - 1).getString("title"))

        // A point outside the 480×800 window hits no view, so no step is added.
        tracker.recordGesture(UserStep.GestureType.TAP, 900f, 900f)
        assertEquals(3, steps.size)
        FeatureManager.getInstance().setState(Feature.TRACK_USER_STEPS, Feature.State.DISABLED)
        FeatureManager.getInstance().setState(Feature.REPRO_STEPS, Feature.State.DISABLED)
        // With both step features disabled, even a tap on the button records nothing in either
        // store.
        tracker.recordGesture(UserStep.GestureType.TAP, 20f, 50f)
        assertEquals(3, steps.size)
        assertEquals(visual.length(), JSONArray(VisualUserSteps.getInstance().toString()).length())
    }
}
