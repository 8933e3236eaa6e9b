/*
 * Shows a spinner dialog over the given activity from the moment it is built; there is no separate
 * show call. Only dismiss closes it, and it sets dismissed so callers can tell it is gone.
 */
package com.solretix.shared.userinterfaces;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import com.solretix.shared.util.CardinalLogger;

/** The progress screen shown over the host activity while a challenge request is under way. */
public final class ProgressDialog {
    public final long startTime = System.currentTimeMillis();
    public boolean dismissed;
    public final CardinalLogger logger = CardinalLogger.getInstance();
    public final String tag = "ProgressDialog";
    public final Activity activity;
    private final Dialog dialog;

    public ProgressDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        // Not cancelable, so the back key cannot close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Package-private; code outside this package reaches it through ProgressDialogTask.
     */
    void dismiss() {
        dialog.dismiss();
        dismissed = true;
    }
}
