/*
 * Exercises the session profiler. Session start and finish events posted on the session event bus
 * start and stop a sampling handler, which appends device readings to the profile's timelines. The
 * profile's JSON form, its Java serialization and its lastN trimming are checked on their own. The
 * tick helper advances the simulated clock and then polls in real time, because sampling happens
 * on the handler's own thread. The first test depends on order: a start while the feature is
 * disabled creates no handler, and only a start after enabling does.
 */
package com.instabug.library.sessionprofiler

import android.os.Looper
import com.instabug.library.Feature
import com.instabug.library.FeatureManager
import com.instabug.library.Instabug
import com.instabug.library.core.eventbus.SessionStateEventBus
import com.instabug.library.model.SessionEvent
import com.instabug.library.sessionprofiler.entries.BatteryEntry
import com.instabug.library.sessionprofiler.entries.DeviceStateProfile
import com.instabug.library.sessionprofiler.entries.OrientationEntry
import com.instabug.library.sessionprofiler.entries.UsageEntry
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SessionProfilerTest {

    /** Lets the profiler's timer run once (the first run needs no wait) and waits until its sample is in and it is due again. */
    private fun tick(profiler: SessionProfiler, samples: Int) {
        // The first sample needs no clock advance; every later one is released by moving the clock
        // forward 500 ms.
        if (samples > 1) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val end = System.currentTimeMillis() + 5000
        // Done only when the sample count is reached and the sample task is posted again, so the
        // next tick cannot race a run still in progress. Gives up after 5 s.
        while ((profiler.profile.storageTimeline.size < samples || !profiler.handler.hasCallbacks(profiler.sampleTask)) &&
            System.currentTimeMillis() < end) Thread.sleep(5)
    }

    @Test
    fun aSessionIsSampledOnTheProfilersTimerUntilItFinishes() {
        Instabug.setApplicationContext(RuntimeEnvironment.getApplication())
        val profiler = SessionProfiler.getInstance()
        FeatureManager.getInstance().setState(Feature.SESSION_PROFILER, Feature.State.DISABLED)
        SessionStateEventBus.getInstance().post(SessionEvent.Phase.START)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        // With the feature disabled, the start event leaves the handler unset.
        assertEquals(null, profiler.handler)

        FeatureManager.getInstance().setState(Feature.SESSION_PROFILER, Feature.State.ENABLED)
        SessionStateEventBus.getInstance().post(SessionEvent.Phase.START)
        (1..5).forEach { tick(profiler, it) }
        // Finish is posted after the fifth sample. Idling and the short sleep let the finish
        // handling complete before the counts are read.
        SessionStateEventBus.getInstance().post(SessionEvent.Phase.FINISH)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        Thread.sleep(100)
        assertEquals(5, profiler.profile.memoryTimeline.size)
        assertEquals(5, profiler.profile.storageTimeline.size)
        // Battery, orientation and connectivity end with 2 entries after 5 ticks while memory and
        // storage have 5, so those three are not appended on every sample.
        assertEquals(2, profiler.profile.batteryTimeline.size)
        assertEquals(2, profiler.profile.orientationTimeline.size)
        assertEquals(2, profiler.profile.connectivityTimeline.size)
        profiler.handler.looper.thread.join(2000)
        // Finishing the session ends the handler's looper thread, and join waits up to 2 s for
        // that.
        assertFalse(profiler.handler.looper.thread.isAlive)
    }

    @Test
    fun theProfileWritesItsTimelinesPerMinuteReadsThemBackAndKeepsTheLastSamples() {
        val profile = DeviceStateProfile()
        profile.batteryTimeline.add(BatteryEntry(80f, false))
        profile.batteryTimeline.add(BatteryEntry(79f, true))
        profile.orientationTimeline.add(OrientationEntry("portrait"))
        (1L..3L).forEach { profile.memoryTimeline.add(UsageEntry(it * 100, 2048)) }
        profile.storageTimeline.add(UsageEntry(900))

        val json = profile.toJson()
        assertEquals(1, json.getInt("version"))
        assertEquals("Android", json.getString("platform"))
        val battery = json.getJSONObject("battery").getJSONArray("timeline").getJSONObject(1)
        assertEquals(2.0, battery.getDouble("t"), 0.0)
        assertEquals(79.0, battery.getDouble("v"), 0.0)
        assertTrue(battery.getBoolean("plugged"))
        val memory = json.getJSONObject("memory").getJSONArray("timeline").getJSONObject(2)
        assertEquals(1.0, memory.getDouble("t"), 0.0)
        assertEquals(2048, memory.getLong("total"))
        // An entry built with a single argument writes no total key.
        assertTrue(!json.getJSONObject("storage").getJSONArray("timeline").getJSONObject(0).has("total"))

        val back = DeviceStateProfile.fromJson(JSONObject(json.toString()))
        // Reading the JSON back and writing it again yields the same text, so fromJson keeps every
        // field that toJson writes.
        assertEquals(json.toString(), back.toJson().toString())
        val stored = ByteArrayOutputStream().also { ObjectOutputStream(it).writeObject(profile) }
        val read = ObjectInputStream(ByteArrayInputStream(stored.toByteArray())).readObject() as DeviceStateProfile
        // Java serialization round-trips the profile to the same JSON.
        assertEquals(json.toString(), read.toJson().toString())

        // lastN returns the newest entries in their original order.
        val last = DeviceStateProfile.lastN(profile.memoryTimeline, 2)
        // The source list stays at 3 entries, and asking for 5 of 3 returns all 3.
        assertEquals(listOf(profile.memoryTimeline[1], profile.memoryTimeline[2]), last)
        assertEquals(3, profile.memoryTimeline.size)
        assertEquals(3, DeviceStateProfile.lastN(profile.memoryTimeline, 5).size)
    }
}
