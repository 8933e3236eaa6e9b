/*
 * Reads the card from the GetCreditCard endpoint as a PaymentCard, with no parameters.
 */
package com.jalnetro.jalnetro.api.request

import com.jalnetro.jalnetro.net.request.AuthenticatedRequest
import com.jalnetro.jalnetro.model2.PaymentCard

class GetCreditCardRequest : AuthenticatedRequest<PaymentCard>("api/User/GetCreditCard", 0, PaymentCard::class.java) {

}
