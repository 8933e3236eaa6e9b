/*
 * Holds one process-wide ApiManager whose fields expose a shared set of service objects, and sets
 * up the network layer. init builds an OkHttp client with a Stetho network interceptor, hands it
 * to NetworkManager.initialize and stores the base URL from resources in ApiConfig. init must run
 * before getInstance, because the lateinit field throws UninitializedPropertyAccessException until
 * it is assigned.
 */
package com.jalnetro.jalnetro.api

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.api.service.ApiCalls
import com.jalnetro.jalnetro.api.service.FamilyApi
import com.jalnetro.jalnetro.api.service.OrderApi
import com.jalnetro.jalnetro.api.service.PushTokenApi
import com.jalnetro.jalnetro.api.service.RestaurantApi
import com.jalnetro.jalnetro.api.service.ServiceApi
import com.jalnetro.jalnetro.net.request.ApiConfig
import com.jalnetro.jalnetro.net.request.ConnectivityChecker
import com.jalnetro.jalnetro.network.NetworkManager
import okhttp3.OkHttpClient

class ApiManager : ConnectivityChecker() {

    /**
     * Each init call builds a new ApiManager, so these service objects are replaced too, and
     * references taken earlier keep the old ones.
     */
    val familyApi = FamilyApi()
    val restaurantApi = RestaurantApi()
    val serviceApi = ServiceApi()
    val menuApi = ApiCalls()
    val orderApi = OrderApi()
    val pushTokenApi = PushTokenApi()


    //region Singleton
    companion object {

        @SuppressLint("StaticFieldLeak")
        private lateinit var instance: ApiManager


        @Synchronized
        fun init(context: Context) {
            instance = ApiManager()

            val client = OkHttpClient.Builder()
                .addNetworkInterceptor(StethoInterceptor())
                .build()
            val config = NetworkManager.Config(client)
            // The service classes send every request through NetworkManager.getInstance(), and
            // this is where it gets its client.
            NetworkManager.initialize(config)

            ApiConfig.setBaseUrl(context.getString(R.string.base_url))
        }

        fun getInstance(): ApiManager {
            return instance
        }


        fun isNetworkAvailable(context: Context?): Boolean {
            val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // A null active network gives false; otherwise the result is whether it is connected
            // or still connecting.
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
        }
    }
    //endregion Singleton

}
