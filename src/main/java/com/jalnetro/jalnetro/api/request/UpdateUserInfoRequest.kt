/*
 * Updates user info by sending one of several UserUpdateModel subtypes, with the httpMethod slot
 * chosen by the caller instead of being fixed.
 */
package com.jalnetro.jalnetro.api.request

import android.content.Context
import com.google.gson.Gson
import com.jalnetro.jalnetro.net.request.AuthenticatedRequest
import com.jalnetro.jalnetro.model2.ApiResult
import com.jalnetro.jalnetro.request.DeviceTokenRequest
import com.jalnetro.jalnetro.request.OptInRequest
import com.jalnetro.jalnetro.request.PhoneNumberRequest
import com.jalnetro.jalnetro.request.UserRequest

public class UpdateUserInfoRequest(private val updateUser : UserUpdateModel, private val httpMethod: Int) : AuthenticatedRequest<ApiResult>("api/User/UpdateUserInfo", httpMethod, ApiResult::class.java) {

    /**
     * Each branch serializes with the matched class as the declared type, so Gson writes that
     * class's fields; the first matching check wins, and any other subtype yields an empty string
     * as the body.
     */
    override fun getBody(context: Context): String {
        return if(updateUser is DeviceTokenRequest) {
            Gson().toJson(updateUser, DeviceTokenRequest::class.java)
        }
        else if(updateUser is PhoneNumberRequest) {
            Gson().toJson(updateUser, PhoneNumberRequest::class.java)
        }
        else if(updateUser is UserRequest) {
            Gson().toJson(updateUser, UserRequest::class.java)
        }
        else if(updateUser is OptInRequest) {
            Gson().toJson(updateUser, OptInRequest::class.java)
        }
        else {
            ""
        }
    }
}
