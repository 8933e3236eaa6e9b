/*
 * Offers two login entry points. Each one wraps an ApiCalls task in ApiManager's
 * checkConnectionAndRun and passes the caller's listener both to the task and as the error
 * callback. That single listener therefore gets either the UserAccount or an error. The class
 * holds no state and only hosts these companion functions.
 */
package com.jalnetro.jalnetro.user.login

import android.content.Context
import androidx.lifecycle.ViewModel
import com.jalnetro.jalnetro.api.ApiManager
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.api.service.ApiCalls
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.user.login.model.FacebookLoginModel
import com.jalnetro.jalnetro.user.login.model.LoginModel

class LoginViewModel : ViewModel() {

    companion object {
        /**
         * Email login runs a LoginCodeTask through checkConnectionAndRun, and the same listener is
         * given to the task and to checkConnectionAndRun.
         */
        fun loginWithEmail(context: Context, loginModel: LoginModel, response: ResponseListener<UserAccount>) {
            ApiManager.getInstance().checkConnectionAndRun(context,
                    action = ApiCalls.LoginCodeTask(context, loginModel, response),
                    errorCallBack = response)
        }

        /**
         * Unlike email login, this runs a LoginTask with a FacebookLoginModel, with the same
         * listener again given to both the task and checkConnectionAndRun.
         */
        fun loginWithFacebook(context: Context, loginModel: FacebookLoginModel, response: ResponseListener<UserAccount>) {
            ApiManager.getInstance().checkConnectionAndRun(context,
                    action = ApiCalls.LoginTask(context, loginModel, response),
                    errorCallBack = response)
        }
    }

}
