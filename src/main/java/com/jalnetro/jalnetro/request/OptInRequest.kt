/*
 * Carries only the communication preferences as a UserUpdateModel, under optInOptions. The value
 * is null until a caller sets it.
 */
package com.jalnetro.jalnetro.request

import com.google.gson.annotations.SerializedName
import com.jalnetro.jalnetro.api.request.UserUpdateModel
import com.jalnetro.jalnetro.model2.CommunicationPreferences

class OptInRequest() : UserUpdateModel() {

    @SerializedName("optInOptions")
    var optInOptions: CommunicationPreferences? = null
}
