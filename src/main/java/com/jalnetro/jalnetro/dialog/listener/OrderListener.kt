/*
 * Callback contract for delivering a promo response to an implementer.
 */
package com.jalnetro.jalnetro.dialog.listener

import com.jalnetro.jalnetro.model.PromoResponse

interface OrderListener {

    fun onPromoResponse(promoResponse : PromoResponse)

}
