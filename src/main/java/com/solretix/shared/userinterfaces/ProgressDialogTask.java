/*
 * Lets code outside this package close a progress dialog by posting this Runnable, since dismiss
 * itself is package-private.
 */
package com.solretix.shared.userinterfaces;

/** Dismisses the progress screen; posted to the activity's UI thread. */
public final class ProgressDialogTask implements Runnable {
    private final ProgressDialog progressDialog;

    public ProgressDialogTask(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        progressDialog.dismiss();
    }
}
