/*
 * Asks the server for an AppUpdateInfo for one family.
 */
package com.jalnetro.jalnetro.api.request

import com.jalnetro.jalnetro.net.request.SecuredRequest
import com.jalnetro.jalnetro.model.AppUpdateInfo

/**
 * Only familyId varies; platformId and version are fixed literals in the query.
 */
public class CheckVersionRequest(familyId: Int) : SecuredRequest<AppUpdateInfo>("api/User/CheckVersion?platformId=1&familyId=$familyId&version=7.2.0", 0, AppUpdateInfo::class.java) {

}
