/*
 * Singleton holding one callback, which InstabugDialogActivity reads at click time. Setting a new
 * listener replaces the old one, and with a null listener clicks go unreported.
 */
package com.instabug.library.invocation.invocationdialog;

import android.net.Uri;

/** Hands the invocation prompt's clicks to whoever showed it. */
public final class InstabugDialogListener {
    private static InstabugDialogListener instance;
    private InstabugDialogCallbacks listener;

    public interface InstabugDialogCallbacks {
        /**
         * which is the row's numbered position or -1, and uri is the one passed to the prompt.
         */
        void onClick(int which, String params, Uri uri);
    }

    public static synchronized InstabugDialogListener getInstance() {
        if (instance == null) {
            instance = new InstabugDialogListener();
        }
        return instance;
    }

    public void setListener(InstabugDialogCallbacks listener) {
        this.listener = listener;
    }

    public InstabugDialogCallbacks getListener() {
        return listener;
    }
}
