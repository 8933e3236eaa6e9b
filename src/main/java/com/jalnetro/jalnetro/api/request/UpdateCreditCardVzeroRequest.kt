/*
 * Sends a payment nonce through an authenticated request to update the card, and reads the result
 * as a PaymentCard.
 */
package com.jalnetro.jalnetro.api.request

import android.content.Context
import com.google.gson.Gson
import com.jalnetro.jalnetro.net.request.AuthenticatedRequest
import com.jalnetro.jalnetro.model2.PaymentCard
import com.jalnetro.jalnetro.request.PaymentNonceRequest

public class UpdateCreditCardVzeroRequest(private val updateCreditCardModel: PaymentNonceRequest) : AuthenticatedRequest<PaymentCard>("api/User/UpdateCreditCard_Vzero", 1, PaymentCard::class.java) {

    /**
     * Gson serializes the nonce model as PaymentNonceRequest; the context argument is ignored.
     */
    override fun getBody(context: Context): String = Gson().toJson(updateCreditCardModel, PaymentNonceRequest::class.java)
}
