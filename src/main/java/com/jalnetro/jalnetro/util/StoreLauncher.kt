/*
 * Passes the link to whichever activity handles ACTION_VIEW for it. If none does, startActivity
 * throws ActivityNotFoundException.
 */
package com.jalnetro.jalnetro.util

import android.app.Activity
import android.content.Intent
import android.net.Uri

class StoreLauncher {
    companion object {
        /** Opens the app's store page at the given link. */
        fun openStore(activity: Activity, link: String) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        }
    }
}
