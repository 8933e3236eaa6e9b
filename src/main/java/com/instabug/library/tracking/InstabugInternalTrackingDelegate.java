/*
 * Singleton that registers itself as activity lifecycle callbacks on the host Application and
 * keeps the last resumed activity, clearing it when that same activity pauses. State reads
 * getTargetActivity to record the current view; before track has been called it is always null.
 */
package com.instabug.library.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Follows the host's activities so the SDK knows which one the user is looking at. */
public final class InstabugInternalTrackingDelegate implements Application.ActivityLifecycleCallbacks {
    private static InstabugInternalTrackingDelegate instance;
    private Application application;
    private Activity targetActivity;

    public static synchronized InstabugInternalTrackingDelegate getInstance() {
        if (instance == null) {
            instance = new InstabugInternalTrackingDelegate();
        }
        return instance;
    }

    /**
     * Calling again with the same application does nothing, and switching applications unregisters
     * from the old one first, so callbacks never arrive twice.
     */
    public void track(Application application) {
        if (this.application != application) {
            if (this.application != null) {
                this.application.unregisterActivityLifecycleCallbacks(this);
            }
            this.application = application;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /** The resumed activity, or null when none is in front. */
    public Activity getTargetActivity() {
        return targetActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        targetActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only the activity currently held is cleared, so a late pause of an older activity after
        // a newer one resumed keeps the newer one.
        if (targetActivity == activity) {
            targetActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
