/*
 * Constructing a subclass queues it on one shared background thread, so all tasks run one at a
 * time in creation order.
 */
package com.instabug.library.network;

import android.content.Context;

import com.instabug.library.util.InstabugSDKLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A background job that starts once it is made: onHandleTask, then onTaskFinished, or onTaskCancelled on failure. */
public abstract class BaseNetworkTask {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context context;

    protected BaseNetworkTask(Context context) {
        // Keeps only the application context, so a queued task does not hold on to an activity.
        this.context = context.getApplicationContext();
        executor.execute(this::run);
    }

    public Context getContext() {
        return context;
    }

    private void run() {
        try {
            onHandleTask();
            onTaskFinished();
        } catch (Exception e) {
            InstabugSDKLogger.e(this, "Task failed", e);
            onTaskCancelled();
        }
    }

    public abstract void onHandleTask() throws Exception;

    public abstract void onTaskCancelled();

    public abstract void onTaskFinished();
}
