/*
 * Logs in with a FacebookLoginModel through a SecuredRequest and reads the reply as a UserAccount.
 */
package com.jalnetro.jalnetro.api.request

import android.content.Context
import com.google.gson.Gson
import com.jalnetro.jalnetro.net.request.SecuredRequest
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.user.login.model.FacebookLoginModel

public class ExternalLoginRequest(private val facebookLoginModel: FacebookLoginModel) : SecuredRequest<UserAccount>("api/User/ExternalLogin", 1, UserAccount::class.java) {

    /**
     * Gson turns the login model into the JSON body.
     */
    override fun getBody(context: Context): String = Gson().toJson(facebookLoginModel, FacebookLoginModel::class.java)
}
