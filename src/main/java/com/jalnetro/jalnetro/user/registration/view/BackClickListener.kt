/*
 * Forwards back-arrow taps to the hosting activity's back handling, and does nothing when the
 * fragment is detached.
 */
package com.jalnetro.jalnetro.user.registration.view

import android.view.View

internal class BackClickListener(private val fragment: PhoneNumberFragment): View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.activity?.onBackPressed()
    }
}
