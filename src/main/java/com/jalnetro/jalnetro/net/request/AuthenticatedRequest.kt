/*
 * Builds the headers for calls that need a logged-in user by adding the stored session token to
 * the secured headers.
 */
package com.jalnetro.jalnetro.net.request

import android.content.Context
import com.jalnetro.jalnetro.util.AppSession

/**
 * User should be logged in. Add authorization-token and security token
 */
abstract class AuthenticatedRequest<Response>(endpoint: String, method: Int, clazz: Class<Response>) :
    SecuredRequest<Response>(endpoint, method, clazz) {


    /**
     * Final, so subclasses keep this header set. When no profile or token is stored, the
     * Authorization-Token header is left out and the request still carries the parent's headers.
     */
    final override fun getRequestHeaders(context: Context): MutableMap<String, String> {
        val headers = super.getRequestHeaders(context)
        val userAccount = AppSession.loadProfile(context)
        if (userAccount != null) {
            val token = userAccount.token
            if (token != null) {
                headers["Authorization-Token"] = token
            }
        }

        return headers
    }
}
