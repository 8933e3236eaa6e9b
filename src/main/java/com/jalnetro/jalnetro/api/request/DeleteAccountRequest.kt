/*
 * Sends a PasswordRequest to the account-deletion endpoint through an authenticated request and
 * reads the reply as an ApiResult.
 */
package com.jalnetro.jalnetro.api.request

import android.content.Context
import com.google.gson.Gson
import com.jalnetro.jalnetro.net.request.AuthenticatedRequest
import com.jalnetro.jalnetro.model.ApiResult
import com.jalnetro.jalnetro.request.PasswordRequest

public class DeleteAccountRequest(private val deleteUserModel: PasswordRequest) : AuthenticatedRequest<ApiResult>("api/User/DeleteAccount", 1, ApiResult::class.java) {

    /**
     * Only the password model is sent; context is not read.
     */
    override fun getBody(context: Context): String = Gson().toJson(deleteUserModel, PasswordRequest::class.java)
}
