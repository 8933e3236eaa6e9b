/*
 * Recomputes the fragment's Save button state after every edit to the phone-number field.
 */
package com.jalnetro.jalnetro.user.registration.view

import android.text.Editable
import com.jalnetro.jalnetro.util.SimpleTextWatcher

class PhoneTextWatcher(private val fragment: PhoneNumberFragment) : SimpleTextWatcher() {

    override fun afterTextChanged(p0: Editable?) {
        fragment.onInputChanged()
    }
}
