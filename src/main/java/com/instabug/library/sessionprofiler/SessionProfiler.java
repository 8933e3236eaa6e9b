package com.instabug.library.sessionprofiler;

import android.os.Handler;
import android.os.HandlerThread;

import com.instabug.library.Feature;
import com.instabug.library.FeatureManager;
import com.instabug.library.core.eventbus.SessionStateEventBus;
import com.instabug.library.model.SessionEvent;
import com.instabug.library.sessionprofiler.entries.DeviceStateProfile;

import io.reactivex.functions.Consumer;

/**
 * This Class is used to get data associated with the Device State "Battery - Orientation - Connectivity -
 * Memory - Storage" while a session runs and store them in {@link DeviceStateProfile}.
 * Memory and storage are sampled every 500 ms, Battery, Orientation and Connectivity every 2 seconds.
 * {@link SampleRunnable} contains the logic
 */
public final class SessionProfiler {

    private static SessionProfiler instance = null;
    Handler handler;

    /**
     * Subscribes once to session phase events. The constructor is private and only getInstance()
     * calls it, so the listener is registered when the singleton is first created.
     */
    private SessionProfiler() {
        // subscribe the session start and session finish events
        SessionStateEventBus.getInstance().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object event) throws Exception {
                // Bus events arrive as Object and are cast to SessionEvent.Phase. Phases other
                // than START and FINISH are ignored.
                SessionEvent.Phase phase = (SessionEvent.Phase) event;
                if (phase == SessionEvent.Phase.START) {
                    init();
                } else if (phase == SessionEvent.Phase.FINISH) {
                    quit();
                }
            }
        });

    }

    public static SessionProfiler getInstance() {
        if (instance == null) {
            instance = new SessionProfiler();
        }
        return instance;
    }

    /**
     * Milliseconds since sampling began. SampleRunnable adds 500 per run, and the value decides
     * which timelines a sample fills.
     */
    long elapsedMs = 0;
    /**
     * Run when session start and posted by {@link #init()} method
     */
    public Runnable sampleTask = new SampleRunnable(this);
    public DeviceStateProfile profile = new DeviceStateProfile();

    /**
     * This Method init when Session start
     */
    private void init() {
        // Sampling starts only if the feature is enabled when the session starts. Otherwise
        // nothing is posted and the handler is left untouched.
        if (FeatureManager.getInstance().getState(Feature.SESSION_PROFILER) == Feature.State.ENABLED) {
            HandlerThread thread = new HandlerThread("SessionProfilerHandlerThread");
            thread.start();
            // Using the new thread's looper makes SampleRunnable and every repost run on that
            // thread.
            handler = new Handler(thread.getLooper());
            handler.post(sampleTask);
        }
    }

    /**
     * This Method called when session finish
     */
    private void quit() {
        // Removing the pending sampleTask ends the 500 ms loop, and quitting the looper ends the
        // session's thread. The handler is null if init() never passed the feature check.
        if (handler != null) {
            handler.removeCallbacks(sampleTask);
            handler.getLooper().quitSafely();
        }
    }


}
