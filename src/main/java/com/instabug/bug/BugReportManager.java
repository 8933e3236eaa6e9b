/*
 * One shared holder for the current report. The report stays null until the host assigns one.
 */
package com.instabug.bug;

import com.instabug.bug.model.BugReport;

/** Holds the report being written; the host starts one before it opens the reporting screen. */
public final class BugReportManager {
    private static BugReportManager instance;
    public BugReport bugReport;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized BugReportManager getInstance() {
        if (instance == null) {
            instance = new BugReportManager();
        }
        return instance;
    }
}
