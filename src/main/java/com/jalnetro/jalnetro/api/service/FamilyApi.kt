/*
 * Loads a family's record and its theme colors through NetworkManager and reports to a
 * ResponseListener. fetchFamily wraps its request in a Runnable and hands it to
 * checkConnectionAndRun with the listener, while CustomizationsRunnable calls NetworkManager
 * directly when run. Both report 1003 for a null body and 1001 for any transport error, dropping
 * the server's code and message.
 */
package com.jalnetro.jalnetro.api.service

import android.content.Context
import com.jalnetro.jalnetro.api.request.GetCustomizationsRequest
import com.jalnetro.jalnetro.api.request.GetFamilyByIdRequest
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.model.FamilyModel
import com.jalnetro.jalnetro.model.ThemeColors
import com.jalnetro.jalnetro.net.request.ConnectivityChecker
import com.jalnetro.jalnetro.network.Callback
import com.jalnetro.jalnetro.network.NetworkManager

class FamilyApi : ConnectivityChecker() {

    /**
     * The companion also extends ConnectivityChecker, but inside fetchFamily the unqualified
     * checkConnectionAndRun resolves to the instance's own inherited member, not the companion's.
     */
    companion object : ConnectivityChecker()

    fun fetchFamily(context: Context, familyId: String, listener: ResponseListener<FamilyModel>) {

        checkConnectionAndRun(context, listener, object : Runnable {
            override fun run() {
                NetworkManager.getInstance().execute(context, GetFamilyByIdRequest(familyId), object : Callback<Any?> {
                    override fun onSuccess(response: Any?) {
                        val familyDetails = response as FamilyModel?
                        if (familyDetails != null) {
                            listener.onResponse(familyDetails)

                        } else
                            listener.onError(1003)
                    }

                    override fun onError(errorCode: Int, message: String?) {
                        listener.onError(1001)
                    }
                })
            }
        })
    }

    /**
     * Nested, not inner, so it keeps no FamilyApi reference; each run call sends a fresh request
     * with no connectivity check.
     */
    class CustomizationsRunnable (
        private val context: Context, private val familyId: String,
        private val listener: ResponseListener<ThemeColors>
    ) : Runnable {
        override fun run() {
            NetworkManager.getInstance().execute(context, GetCustomizationsRequest(familyId), object : Callback<Any?> {
                override fun onSuccess(response: Any?) {
                    val colors = response as ThemeColors?
                    if (colors != null) {
                        listener.onResponse(colors)

                    } else
                        listener.onError(1003)
                }

                override fun onError(errorCode: Int, message: String?) {
                    listener.onError(1001)
                }
            })
        }
    }
}
