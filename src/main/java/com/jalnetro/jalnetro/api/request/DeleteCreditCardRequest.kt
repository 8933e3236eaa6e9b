/*
 * Calls the delete-card endpoint through an authenticated request and reads a BooleanResult.
 */
package com.jalnetro.jalnetro.api.request

import com.jalnetro.jalnetro.net.request.AuthenticatedRequest
import com.jalnetro.jalnetro.model.BooleanResult

public class DeleteCreditCardRequest : AuthenticatedRequest<BooleanResult>("api/User/DeleteCreditCard", 1, BooleanResult::class.java) {

}
