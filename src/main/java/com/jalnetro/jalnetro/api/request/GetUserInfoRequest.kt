/*
 * Fetches a UserAccount from GetUserInfo through an authenticated request, with no parameters.
 */
package com.jalnetro.jalnetro.api.request

import com.jalnetro.jalnetro.net.request.AuthenticatedRequest
import com.jalnetro.jalnetro.model.UserAccount

public class GetUserInfoRequest : AuthenticatedRequest<UserAccount>("api/User/GetUserInfo", 0, UserAccount::class.java) {

}
