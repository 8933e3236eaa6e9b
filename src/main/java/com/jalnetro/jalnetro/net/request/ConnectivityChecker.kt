/*
 * Checks for a network before running the given action on the caller's thread. With no network and
 * a null listener, nothing runs and nothing is reported.
 */
package com.jalnetro.jalnetro.net.request

import android.content.Context
import com.jalnetro.jalnetro.api.ApiManager
import com.jalnetro.jalnetro.callback.ErrorListener

open class ConnectivityChecker {

    // runs the action when a network is available, otherwise reports error code 1002
    fun checkConnectionAndRun(context: Context, errorCallBack: ErrorListener?, action: Runnable) {
        if (ApiManager.isNetworkAvailable(context)) {
            action.run()
        } else {
            errorCallBack?.onError(1002)
        }
    }
}
