/*
 * Checks a promo code for one restaurant and reads the reply as a PromoResponse.
 */
package com.jalnetro.jalnetro.api.request

import com.jalnetro.jalnetro.net.request.AuthenticatedRequest
import com.jalnetro.jalnetro.model.PromoResponse
import java.net.URLEncoder

/**
 * The code is URL-encoded, so "a b&c" becomes a+b%26c and cannot split the query.
 */
public class CheckPromoCodeRequest(promoCode : String, restaurantId: Int) : AuthenticatedRequest<PromoResponse>("api/PromoCode/Check?code=${URLEncoder.encode(promoCode, "UTF-8")}&restaurantId=$restaurantId", 1, PromoResponse::class.java) {

}
