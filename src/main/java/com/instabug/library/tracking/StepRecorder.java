/*
 * Singleton holding a public list of steps that prepareForNewStep trims to below MAX_STEPS,
 * leaving room for the next append; State copies the list into each report.
 */
package com.instabug.library.tracking;

import com.instabug.library.model.UserStep;

import java.util.LinkedList;

/** The user's latest steps, oldest first, for the next report. */
public final class StepRecorder {
    static final int MAX_STEPS = 100;
    private static StepRecorder instance;
    public final LinkedList<UserStep> steps = new LinkedList<>();

    public static synchronized StepRecorder getInstance() {
        if (instance == null) {
            instance = new StepRecorder();
        }
        return instance;
    }

    /** Makes room for one more step by dropping the oldest ones beyond the limit. */
    public void prepareForNewStep() {
        // With 100 steps stored this drops one and leaves 99, so the new step brings the list back
        // to 100.
        while (steps.size() >= MAX_STEPS) {
            steps.removeFirst();
        }
    }
}
