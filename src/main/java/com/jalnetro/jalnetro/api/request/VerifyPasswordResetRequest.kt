/*
 * Sends a PasswordRecoveryModel to the VerifyPasswordReset endpoint through a SecuredRequest and
 * reads back a UserAccount.
 */
package com.jalnetro.jalnetro.api.request

import android.content.Context
import com.google.gson.Gson
import com.jalnetro.jalnetro.net.request.SecuredRequest
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.user.password.PasswordRecoveryModel

public class VerifyPasswordResetRequest(private val passwordRecoveryModel: PasswordRecoveryModel) : SecuredRequest<UserAccount>("api/User/VerifyPasswordReset", 1, UserAccount::class.java) {

    /**
     * Gson serializes the recovery model as PasswordRecoveryModel; context is unused.
     */
    override fun getBody(context: Context): String = Gson().toJson(passwordRecoveryModel, PasswordRecoveryModel::class.java)
}
