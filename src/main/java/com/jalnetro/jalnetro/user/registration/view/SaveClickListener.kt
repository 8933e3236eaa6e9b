/*
 * Handles the Save tap. If the calling code is valid, it has the listener close the keyboard and
 * shows the opt-in panel for the Agree step.
 */
package com.jalnetro.jalnetro.user.registration.view

import android.view.View

internal class SaveClickListener(private val fragment: PhoneNumberFragment): View.OnClickListener {
    override fun onClick(view: View?) {
        if (fragment.validateCallingCode()) {
            fragment.listener.closePhoneKeyboard(fragment.saveButton)
            fragment.optInLayout.visibility = View.VISIBLE
        }
    }
}
