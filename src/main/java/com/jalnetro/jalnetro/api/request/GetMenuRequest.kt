/*
 * Fetches a restaurant's menu as a MenuCategoryList, with the id string as the last path segment.
 */
package com.jalnetro.jalnetro.api.request

import com.jalnetro.jalnetro.net.request.SecuredRequest
import com.jalnetro.jalnetro.model.MenuCategoryList

public class GetMenuRequest(restaurantId: String) : SecuredRequest<MenuCategoryList>("api/Restaurant/GetMenu/" + restaurantId, 0, MenuCategoryList::class.java) {

}
