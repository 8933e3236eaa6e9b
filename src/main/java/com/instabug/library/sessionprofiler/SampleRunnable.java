package com.instabug.library.sessionprofiler;

import com.instabug.library.Instabug;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.memory.Action;
import com.instabug.library.util.memory.MemoryGuard;
import com.instabug.library.util.memory.predicate.MemoryNotLowPredicate;

import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

/**
 * This Class samples the device every 500 ms and reschedules itself on the profiler's handler.
 * Battery, Orientation and Connectivity are only sampled every 2 seconds, memory and storage on every run.
 */
public final class SampleRunnable implements Runnable {

    final SessionProfiler profiler;

    public SampleRunnable(SessionProfiler profiler) {
        this.profiler = profiler;
    }

    /**
     * The memory check can deny a run or throw OutOfMemoryError. In every case the finally block
     * advances elapsedMs and reposts, so the loop keeps ticking.
     */
    @Override
    public void run() {
        try {
            //run onAffirmed only when memory is not low
            MemoryGuard.from(Instabug.getApplicationContext()).withPredicate(new MemoryNotLowPredicate()).
                    doAction(new Action() {
                        // elapsedMs is read here, before finally adds 500. Each sample therefore
                        // carries its own tick time, such as 0, 500 or 1000.
                        @Override
                        public void onAffirmed() {
                            //take a sample through SampleCallable
                            Observable.fromCallable(new SampleCallable(profiler, profiler.elapsedMs)).subscribeOn(Schedulers.computation()).
                                    subscribe(Functions.emptyConsumer(), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION,
                                            Functions.emptyConsumer());
                        }

                        @Override
                        public void onDenied() {
                            InstabugSDKLogger.e(this, "Failed to init() Session Profiler due to low memory");
                        }
                    });
        } catch (OutOfMemoryError oom) {
            InstabugSDKLogger.e(this, oom.getMessage(), oom);
        } finally {
            // This step must match the 500L delay. SampleCallable expects multiples of 500 so that
            // every fourth run lands on a multiple of 2000.
            profiler.elapsedMs += 500L;
            profiler.handler.postDelayed(profiler.sampleTask, 500L);
        }

    }
}
