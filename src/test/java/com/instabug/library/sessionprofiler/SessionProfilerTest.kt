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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SessionProfilerTest {

    private fun tick(times: Int) = repeat(times) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        Thread.sleep(100)
    }

    @Test
    fun aSessionIsSampledOnTheProfilersTimerUntilItFinishes() {
        Instabug.setApplicationContext(RuntimeEnvironment.getApplication())
        val profiler = SessionProfiler.getInstance()
        FeatureManager.getInstance().setState(Feature.SESSION_PROFILER, Feature.State.DISABLED)
        SessionStateEventBus.getInstance().post(SessionEvent.Phase.START)
        tick(2)
        assertEquals(0, profiler.profile.memoryTimeline.size)

        FeatureManager.getInstance().setState(Feature.SESSION_PROFILER, Feature.State.ENABLED)
        SessionStateEventBus.getInstance().post(SessionEvent.Phase.START)
        tick(5)
        SessionStateEventBus.getInstance().post(SessionEvent.Phase.FINISH)
        Thread.sleep(200)
        val samples = profiler.profile.memoryTimeline.size
        assertTrue("$samples samples", samples >= 4)
        assertEquals(profiler.profile.storageTimeline.size, samples)
        assertEquals((samples + 3) / 4, profiler.profile.batteryTimeline.size)
        assertEquals((samples + 3) / 4, profiler.profile.orientationTimeline.size)
        assertEquals((samples + 3) / 4, profiler.profile.connectivityTimeline.size)
        tick(4)
        assertEquals(samples, profiler.profile.memoryTimeline.size)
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
        assertTrue(!json.getJSONObject("storage").getJSONArray("timeline").getJSONObject(0).has("total"))

        val back = DeviceStateProfile.fromJson(JSONObject(json.toString()))
        assertEquals(json.toString(), back.toJson().toString())

        val last = DeviceStateProfile.lastN(profile.memoryTimeline, 2)
        assertEquals(listOf(profile.memoryTimeline[1], profile.memoryTimeline[2]), last)
        assertEquals(3, profile.memoryTimeline.size)
        assertEquals(3, DeviceStateProfile.lastN(profile.memoryTimeline, 5).size)
    }
}
