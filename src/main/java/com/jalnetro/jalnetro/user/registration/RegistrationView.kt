package com.jalnetro.jalnetro.user.registration

import android.view.View

interface RegistrationView {
    fun onEmailEntered(email: String)
    fun onPasswordEntered(password: String)
    fun onNameEntered(name: String)
    fun finishWithResult(resultCode: Int)
    fun onFacebookToken(token: String?)
    /**
     * email is nullable, so the verification step has to cope without an address.
     */
    fun navigateToVerification(familyId: Int, email: String, socialLogin: Boolean)
    fun closePhoneKeyboard(view: View)
}
