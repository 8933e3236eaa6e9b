/*
 * Fetches a FamilyModel by the family id in the path, always adding includeTimeInfo=true to the
 * query.
 */
package com.jalnetro.jalnetro.api.request

import com.jalnetro.jalnetro.net.request.SecuredRequest
import com.jalnetro.jalnetro.model.FamilyModel

public class GetFamilyByIdRequest(familyId: String) : SecuredRequest<FamilyModel>("api/Restaurant/GetFamilyById/$familyId?includeTimeInfo=true", 0, FamilyModel::class.java) {

}
