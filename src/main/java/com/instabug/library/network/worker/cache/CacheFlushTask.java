/*
 * Runs a network task that asks the FeatureManager singleton to flush its cache with the task's
 * context; the cancel and finish hooks do nothing.
 */
package com.instabug.library.network.worker.cache;

import android.content.Context;

import com.instabug.library.FeatureManager;
import com.instabug.library.network.BaseNetworkTask;

public final class CacheFlushTask extends BaseNetworkTask {

    public static void start(Context context) {
        // Only builds the task and passes it the context; the caller gets no reference back.
        new CacheFlushTask(context);
    }

    private CacheFlushTask(Context context) {
        super(context);
    }

    @Override
    public final void onHandleTask() throws Exception {
        FeatureManager.getInstance().flushCache(getContext());
    }

    @Override
    public final void onTaskCancelled() {
        // no-op
    }

    @Override
    public final void onTaskFinished() {
        // no-op
    }
}
