/*
 * Fetches country information with a request that takes no parameters, run through
 * CountriesRunnable, which calls NetworkManager directly each time run is invoked, with no
 * connectivity check.
 */
package com.jalnetro.jalnetro.api.service

import android.content.Context
import com.jalnetro.jalnetro.api.request.GetCountriesRequest
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.model.CountryInfo
import com.jalnetro.jalnetro.net.request.ConnectivityChecker
import com.jalnetro.jalnetro.network.Callback
import com.jalnetro.jalnetro.network.NetworkManager

class ServiceApi : ConnectivityChecker() {

    companion object : ConnectivityChecker()

    class CountriesRunnable (
        private val context: Context,
        private val listener: ResponseListener<CountryInfo>
    ) : Runnable {
        override fun run() {
            NetworkManager.getInstance().execute(context, GetCountriesRequest(), object : Callback<Any?> {
                override fun onSuccess(response: Any?) {
                    // The parsed body is a single CountryInfo object; null reports 1001.
                    val result = response as CountryInfo?
                    if (result != null) {
                        listener.onResponse(result)

                    } else
                        listener.onError(1001)
                }

                override fun onError(errorCode: Int, message: String?) {
                    // Transport errors also report 1001, with the server's code and message
                    // dropped.
                    listener.onError(1001)
                }
            })
        }
    }
}
