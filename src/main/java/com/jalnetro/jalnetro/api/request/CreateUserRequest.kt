/*
 * Registers a new account from a CreateUserModel through a SecuredRequest rather than an
 * authenticated one, and reads back a UserAccount.
 */
package com.jalnetro.jalnetro.api.request

import android.content.Context
import com.google.gson.Gson
import com.jalnetro.jalnetro.net.request.SecuredRequest
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.user.registration.model.CreateUserModel

public class CreateUserRequest(private val createUserRequest: CreateUserModel) : SecuredRequest<UserAccount>("api/User/CreateUser", 1, UserAccount::class.java) {

    /**
     * Gson writes the model's fields as the JSON body.
     */
    override fun getBody(context: Context): String = Gson().toJson(createUserRequest, CreateUserModel::class.java)
}
