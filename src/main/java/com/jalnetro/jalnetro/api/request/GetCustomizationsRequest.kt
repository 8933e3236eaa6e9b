/*
 * Fetches ThemeColors for a family; familyId is appended to the query exactly as passed, without
 * URL encoding.
 */
package com.jalnetro.jalnetro.api.request

import com.jalnetro.jalnetro.net.request.SecuredRequest
import com.jalnetro.jalnetro.model.ThemeColors

public class GetCustomizationsRequest(familyId: String) : SecuredRequest<ThemeColors>("api/AppCustomization/GetCustomizations?familyId=" + familyId, 0, ThemeColors::class.java) {

}
