/*
 * Handles the Agree tap. If the calling code passes validation, it hides the opt-in panel and
 * sends the calling code, phone number and special-offers choice to the registration listener.
 */
package com.jalnetro.jalnetro.user.registration.view

import android.view.View

internal class AgreeClickListener(private val fragment: PhoneNumberFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (fragment.validateCallingCode()) {
            // Hides the opt-in panel before handing off the phone.
            fragment.optInLayout.visibility = View.GONE

            // The toInt conversion runs only after validateCallingCode has accepted a digits-only
            // string.
            fragment.listener.onPhoneEntered(
                fragment.getCallingCode().toInt(),
                fragment.getPhoneNumber(),
                fragment.specialOffersCheckBox.isChecked
            )
        }
    }
}
