// Stand-in for Facebook login (a sign-in service, not rebuilt): every login ends as cancelled.
package com.facebook.login

import android.app.Activity
import androidx.fragment.app.Fragment
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback

class LoginResult(val accessToken: AccessToken, val recentlyGrantedPermissions: Set<String>)

class LoginManager private constructor() {
    private var callback: FacebookCallback<LoginResult>? = null

    companion object {
        private val instance = LoginManager()
        fun getInstance(): LoginManager = instance
    }

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        // Cancels at once with no login screen; Facebook opens one and answers later.
        callback?.onCancel()
    }

    fun logInWithReadPermissions(fragment: Fragment, permissions: Collection<String>) {
        callback?.onCancel()
    }
}
