/*
 * Checks whether the SURVEYS feature is available and enabled through InstabugCore. It also passes
 * survey show and dismiss events to the host callbacks stored in SurveyState.instance. Each
 * notifier posts its callback to the main looper, so host code runs on the UI thread and not
 * inside the caller.
 */
package com.instabug.survey.utils;

import android.os.Handler;
import android.os.Looper;

import com.instabug.library.Feature;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.survey.settings.SurveyState;

public class SurveyFeatureChecker {

    public static boolean isFeatureAvailable() {
        return InstabugCore.isFeatureAvailable(Feature.SURVEYS);
    }

    public static boolean isFeatureEnabled() {
        return InstabugCore.getFeatureState(Feature.SURVEYS) == Feature.State.ENABLED;
    }

    /**
     * Notify the host application when a survey is shown.
     */
    public static void notifyShow() {
        if (SurveyState.instance.onShowCallback != null) {
            try {
                // The try covers only the post itself; an exception thrown later by the host
                // callback is not caught here.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        SurveyState.instance.onShowCallback.onShow();
                    }
                });
            } catch (Exception e) {
                InstabugSDKLogger.e(SurveyFeatureChecker.class, "AfterShowingSurveyRunnable has been failed to run.", e);
            }
        }
    }

    /**
     * Notify the host application when a survey is dismissed.
     */
    public static void notifyDismiss() {
        if (SurveyState.instance.onDismissCallback != null) {
            try {
                // Same pattern as notifyShow, for the dismiss callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        SurveyState.instance.onDismissCallback.onDismiss();
                    }
                });
            } catch (Exception e) {
                InstabugSDKLogger.e(SurveyFeatureChecker.class, "AfterDismissingSurveyRunnable has been failed to run.", e);
            }
        }
    }
}
