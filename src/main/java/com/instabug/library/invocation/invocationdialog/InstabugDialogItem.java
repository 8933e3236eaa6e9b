/*
 * Serializable bean for one prompt row, so that a list of rows can travel in an Intent extra. The
 * activity reads drawable, title and badge; fields keep their defaults (0, null, false) until set.
 */
package com.instabug.library.invocation.invocationdialog;

import java.io.Serializable;

/** One row of the invocation prompt. */
public class InstabugDialogItem implements Serializable {
    private int resDrawable;
    private String title;
    /**
     * Shown in brackets beside the title only when above 0.
     */
    private int badge;
    private boolean initialScreenshotRequired;

    public int getResDrawable() {
        return resDrawable;
    }

    public void setResDrawable(int resDrawable) {
        this.resDrawable = resDrawable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public void setInitialScreenshotRequired(boolean initialScreenshotRequired) {
        this.initialScreenshotRequired = initialScreenshotRequired;
    }
}
