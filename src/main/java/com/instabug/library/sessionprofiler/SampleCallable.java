/*
 * Takes one sample of device state for the session profiler and appends it to the profiler's
 * shared DeviceStateProfile timelines. It returns the elapsed time it was given. Memory and
 * storage get an entry on every call.
 */
package com.instabug.library.sessionprofiler;

import android.content.Context;

import com.instabug.library.Instabug;
import com.instabug.library.sessionprofiler.entries.BatteryEntry;
import com.instabug.library.sessionprofiler.entries.ConnectivityEntry;
import com.instabug.library.sessionprofiler.entries.OrientationEntry;
import com.instabug.library.sessionprofiler.entries.UsageEntry;
import com.instabug.library.util.DeviceStateProvider;

import java.util.concurrent.Callable;

/**
 * This class implement {@link Callable} to take one sample of the device state.
 * Battery, Orientation and Connectivity are added only when the elapsed time is a multiple of 2000 ms.
 */
final class SampleCallable implements Callable {


    final SessionProfiler profiler;
    /**
     * Elapsed session time in ms when the sample was scheduled. It is not stored on the entries,
     * whose timestamps are set later from their list position.
     */
    final long timestamp;

    SampleCallable(SessionProfiler client, long timestamp) {
        this.profiler = client;
        this.timestamp = timestamp;
    }

    @Override
    public Object call() throws Exception {
        SessionProfiler profiler = this.profiler;
        long timestamp = this.timestamp;
        Context context = Instabug.getApplicationContext();

        // Elapsed times step by 500, so this holds on every fourth sample: 0, 2000 and 4000 pass,
        // while 500, 1000 and 1500 do not.
        if (timestamp % 2000L == 0) {
            int batteryLevel = DeviceStateProvider.getBatteryLevel(context);
            String batteryState = DeviceStateProvider.getBatteryState(context);

            // Any state other than the exact string Unplugged, including null, is recorded as
            // plugged.
            profiler.profile.batteryTimeline.add(new BatteryEntry(batteryLevel, !"Unplugged".equals(batteryState)));
            String currentOrientation = DeviceStateProvider.getScreenOrientation(context);
            profiler.profile.orientationTimeline.add(new OrientationEntry(currentOrientation));
            profiler.profile.connectivityTimeline.add(ConnectivityEntry.capture(context));
        }
        profiler.profile.memoryTimeline.add(new UsageEntry(DeviceStateProvider.getUsedMemory(context),
                DeviceStateProvider.getTotalMemory(context)));
        // Storage entries use the one-argument constructor, so their total stays 0 and is left out
        // of their JSON. The profile keeps the storage total once instead.
        profiler.profile.storageTimeline.add(new UsageEntry(DeviceStateProvider.getUsedStorage()));

        return timestamp;
    }
}
