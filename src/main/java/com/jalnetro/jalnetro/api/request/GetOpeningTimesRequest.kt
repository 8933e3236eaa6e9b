package com.jalnetro.jalnetro.api.request

import com.jalnetro.jalnetro.net.request.SecuredRequest
import com.jalnetro.jalnetro.model2.OpeningHours2

/**
 * The path shape is the same as GetMenuRequest, and the reply maps to OpeningHours2.
 */
public class GetOpeningTimesRequest(restaurantId : String) : SecuredRequest<OpeningHours2>("api/Restaurant/GetOpeningTimes/" + restaurantId, 0, OpeningHours2::class.java) {

}
