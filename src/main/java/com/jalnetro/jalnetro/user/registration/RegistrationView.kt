package com.jalnetro.jalnetro.user.registration

import android.view.View

interface RegistrationView {
    fun showEmailError(message: String)
    fun showPasswordError(message: String)
    fun showNameError(message: String)
    fun showMessageRes(messageRes: Int)
    fun showPhoneError(message: String?)
    /**
     * email is nullable, so the verification step has to cope without an address.
     */
    fun navigateToVerification(familyId: Int, email: String, socialLogin: Boolean)
    fun closePhoneKeyboard(view: View)
}
