/*
 * Groups the password recovery network calls as companion functions and keeps no state. The email
 * check goes straight to ApiCalls.verifyEmail. Requesting a reset and setting a new password each
 * wrap an ApiCalls task in checkConnectionAndRun. In both, the caller's listener serves as the
 * task's listener and as the error callback. The reset request reports through a VoidListener,
 * with no result value. recoverPassword delivers a UserAccount.
 */
package com.jalnetro.jalnetro.user.password

import android.content.Context
import androidx.lifecycle.ViewModel
import com.jalnetro.jalnetro.api.ApiManager
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.callback.VoidListener
import com.jalnetro.jalnetro.api.service.ApiCalls
import com.jalnetro.jalnetro.request.ResetRequest
import com.jalnetro.jalnetro.model.RegistrationStatus
import com.jalnetro.jalnetro.model.UserAccount

class PasswordRecoveryViewModel : ViewModel() {

    companion object {
        fun checkEmailExists(context: Context, restaurantFamilyId: Int, email: String, response: ResponseListener<RegistrationStatus>) {
            // verifyEmail takes the email before the family id, the reverse of this function's
            // parameters.
            ApiCalls.verifyEmail(context, email, restaurantFamilyId, response)
        }

        fun requestPasswordReset(context: Context, restaurantFamilyId: Int, email: String, response: VoidListener) {
            // ResetRequest holds the email and family id. It runs as a PasswordResetTask through
            // checkConnectionAndRun, with the same listener given to both.
            val resetRequest = ResetRequest(email, restaurantFamilyId)
            ApiManager.getInstance().checkConnectionAndRun(context,
                    action = ApiCalls.PasswordResetTask(context, resetRequest, response),
                    errorCallBack = response)
        }

        /**
         * Sends the whole PasswordRecoveryModel, including token and reset mode, as a
         * PasswordTask.
         */
        fun recoverPassword(context: Context, passwordRecoveryModel: PasswordRecoveryModel, response: ResponseListener<UserAccount>) {
            ApiManager.getInstance().checkConnectionAndRun(context,
                    action = ApiCalls.PasswordTask(context, passwordRecoveryModel, response),
                    errorCallBack = response)
        }
    }

}
