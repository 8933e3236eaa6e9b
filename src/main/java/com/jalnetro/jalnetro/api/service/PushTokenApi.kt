/*
 * Registers the device's push token with the server for the family stored in AppSession.
 * savePushToken lives in the companion, so it is called without an instance, and it runs the
 * request through the companion's inherited checkConnectionAndRun.
 */
package com.jalnetro.jalnetro.api.service

import android.content.Context
import android.util.Log
import com.jalnetro.jalnetro.api.request.RegisterDeviceRequest
import com.jalnetro.jalnetro.callback.VoidListener
import com.jalnetro.jalnetro.net.request.ConnectivityChecker
import com.jalnetro.jalnetro.network.Callback
import com.jalnetro.jalnetro.network.NetworkManager
import com.jalnetro.jalnetro.request.DeviceRegistration
import com.jalnetro.jalnetro.util.AppSession

class PushTokenApi : ConnectivityChecker() {

    companion object : ConnectivityChecker() {

        fun savePushToken(context: Context, deviceToken: String, listener: VoidListener?) {
            // The family id is read when the method is called, before the connectivity check, and
            // packed with the token into one DeviceRegistration.
            val familyId = AppSession.getFamilyId(context)
            val request = DeviceRegistration(familyId, deviceToken)

            checkConnectionAndRun(context, listener, object : Runnable {
                override fun run() {
                    NetworkManager.getInstance().execute(context, RegisterDeviceRequest(request), object : Callback<Any?> {
                        override fun onSuccess(response: Any?) {

                            listener?.onComplete()

                            Log.d("NotificationApi", "New push token stored on server.")
                        }

                        override fun onError(errorCode: Int, message: String?) {
                            if (listener != null) {
                                // Unlike the other service classes, the transport's own errorCode
                                // is passed on unchanged, while the message is dropped.
                                listener.onError(errorCode)
                            }

                            Log.d("NotificationApi", "Saving new push token on server FAILED.")
                        }
                    })
                }
            })
        }
    }
}
