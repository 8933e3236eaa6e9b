/*
 * Calls the account-deletion password endpoint and reads Utilities; it has no getBody override of
 * its own.
 */
package com.jalnetro.jalnetro.api.request

import com.jalnetro.jalnetro.net.request.AuthenticatedRequest
import com.jalnetro.jalnetro.model2.Utilities

public class RequestAccountDeletionPasswordRequest : AuthenticatedRequest<Utilities>("api/User/RequestAccountDeletionPassword", 1, Utilities::class.java) {

}
