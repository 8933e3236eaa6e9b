/*
 * Asks whether an email is registered for a family and reads a RegistrationStatus.
 */
package com.jalnetro.jalnetro.api.request

import com.jalnetro.jalnetro.net.request.SecuredRequest
import com.jalnetro.jalnetro.model.RegistrationStatus
import java.net.URLEncoder

public class IsEmailRegisteredRequest(email: String, familyId: Int) : SecuredRequest<RegistrationStatus>("api/User/IsEmailRegistered?familyId=$familyId&email=${URLEncoder.encode(email, "UTF-8")}", 1, RegistrationStatus::class.java) {

}
