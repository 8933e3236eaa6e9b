package com.jalnetro.jalnetro.api.request

import com.jalnetro.jalnetro.net.request.SecuredRequest
import com.jalnetro.jalnetro.model2.OpeningTimes

/**
 * The path shape is the same as GetMenuRequest, and the reply maps to OpeningTimes.
 */
public class GetOpeningTimesRequest(restaurantId : String) : SecuredRequest<OpeningTimes>("api/Restaurant/GetOpeningTimes/" + restaurantId, 0, OpeningTimes::class.java) {

}
