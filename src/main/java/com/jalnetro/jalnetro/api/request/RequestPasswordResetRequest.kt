/*
 * Starts a password reset by sending a ResetRequest through a SecuredRequest, and reads the reply
 * as Utilities.
 */
package com.jalnetro.jalnetro.api.request

import android.content.Context
import com.google.gson.Gson
import com.jalnetro.jalnetro.net.request.SecuredRequest
import com.jalnetro.jalnetro.model2.Utilities
import com.jalnetro.jalnetro.request.ResetRequest

public class RequestPasswordResetRequest(private val requestPasswordResetModel: ResetRequest) : SecuredRequest<Utilities>("api/User/RequestPasswordReset", 1, Utilities::class.java) {

    /**
     * The reset model becomes the JSON body; context is not read.
     */
    override fun getBody(context: Context): String = Gson().toJson(requestPasswordResetModel, ResetRequest::class.java)
}
