/*
 * Logs in with a LoginModel through a SecuredRequest and reads the reply as a UserAccount.
 */
package com.jalnetro.jalnetro.api.request

import android.content.Context
import com.google.gson.Gson
import com.jalnetro.jalnetro.net.request.SecuredRequest
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.user.login.model.LoginModel

public class LoginV2Request(private val loginModel: LoginModel) : SecuredRequest<UserAccount>("api/User/LoginV2", 1, UserAccount::class.java) {

    /**
     * Gson serializes the login model as the body.
     */
    override fun getBody(context: Context): String = Gson().toJson(loginModel, LoginModel::class.java)
}
