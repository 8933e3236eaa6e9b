/*
 * Declares the events a password recovery flow reports: code resend, entered email, code and
 * passwords, and account creation.
 */
package com.jalnetro.jalnetro.user.password

interface PasswordRecoveryCallback {
    fun onResendCode()

    fun onPasswordsEntered(password: String, verifyPassword: String)

    fun onCodeEntered(code: String)

    fun onEmailEntered(email: String)

    fun onCreateAccount()
}
