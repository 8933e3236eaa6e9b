package com.jalnetro.jalnetro.user.password

interface PasswordRecoveryCallback {
    fun onSuccess()

    /**
     * Gets both entered values, the new password and its verification.
     */
    fun onMismatch(password: String, verifyPassword: String)

    fun onInfo(message: String)

    fun onError(message: String)

    fun onCancel()
}
