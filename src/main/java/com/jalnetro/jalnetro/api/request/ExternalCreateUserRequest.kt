/*
 * Registers an account from a FacebookRegistrationModel through a SecuredRequest and reads back
 * the new UserAccount.
 */
package com.jalnetro.jalnetro.api.request

import android.content.Context
import com.google.gson.Gson
import com.jalnetro.jalnetro.net.request.SecuredRequest
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.user.registration.model.FacebookRegistrationModel

public class ExternalCreateUserRequest(private val facebookRegistrationModel: FacebookRegistrationModel) : SecuredRequest<UserAccount>("api/User/ExternalCreateUser", 1, UserAccount::class.java) {

    /**
     * The Facebook model is serialized with Gson as the whole body; context is unused.
     */
    override fun getBody(context: Context): String = Gson().toJson(facebookRegistrationModel, FacebookRegistrationModel::class.java)
}
