/*
 * Fetches a ClientToken for the given id, which is appended as the last path segment.
 */
package com.jalnetro.jalnetro.api.request

import com.jalnetro.jalnetro.net.request.AuthenticatedRequest
import com.jalnetro.jalnetro.model2.ClientToken

public class GetBraintreeClientTokenRequest(id: Int) : AuthenticatedRequest<ClientToken>("api/User/GetBraintreeClientToken/$id", 0, ClientToken::class.java) {

}
