/*
 * Pairs a report with the State it was created in. The state reference is fixed at construction.
 */
package com.instabug.bug.model;

import com.instabug.library.model.State;

/** A bug report and the app's state it was made in. */
public final class BugReport {
    private final State state;

    public BugReport(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
