/*
 * Registers a device with the notification endpoint through an authenticated request, sending a
 * DeviceRegistration and reading Utilities back.
 */
package com.jalnetro.jalnetro.api.request

import android.content.Context
import com.google.gson.Gson
import com.jalnetro.jalnetro.net.request.AuthenticatedRequest
import com.jalnetro.jalnetro.model2.Utilities
import com.jalnetro.jalnetro.request.DeviceRegistration

public class RegisterDeviceRequest(private val deviceTokenModel: DeviceRegistration) : AuthenticatedRequest<Utilities>("api/Notification/RegisterDevice", 1,
    Utilities::class.java) {

    /**
     * Gson serializes the registration as DeviceRegistration; context is unused.
     */
    override fun getBody(context: Context): String = Gson().toJson(deviceTokenModel, DeviceRegistration::class.java)
}
