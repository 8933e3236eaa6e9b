/*
 * Callbacks a registration screen implements to receive the entered email, password, name and
 * phone details, a Facebook token and a finish result, and to hide the phone keyboard.
 */
package com.jalnetro.jalnetro.user.registration

import android.view.View

interface RegistrationView {
    fun onEmailEntered(email: String)
    fun onPasswordEntered(password: String)
    fun onNameEntered(name: String)
    fun finishWithResult(resultCode: Int)
    fun onFacebookToken(token: String?)
    fun onPhoneEntered(callingCode: Int, phoneNumber: String, optIn: Boolean)
    fun closePhoneKeyboard(view: View)
}
