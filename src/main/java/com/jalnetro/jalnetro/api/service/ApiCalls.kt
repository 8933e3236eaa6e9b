/*
 * Sends each backend request through the NetworkManager singleton and turns the untyped outcome
 * into a typed listener callback. Two styles sit side by side. The nested task classes store their
 * inputs as fields and do nothing until a caller invokes run(). The companion functions wrap the
 * same kind of request in a Runnable and hand it, with the listener, to checkConnectionAndRun. In
 * every path the response is cast to the expected model, and a null response, a false result flag
 * where one is checked, or a transport error becomes a numeric error code. That code is 1001
 * unless a specific HTTP status is mapped to something else.
 */
package com.jalnetro.jalnetro.api.service

import android.content.Context
import android.widget.Toast
import com.jalnetro.jalnetro.api.request.ExternalCreateUserRequest
import com.jalnetro.jalnetro.api.request.ExternalLoginRequest
import com.jalnetro.jalnetro.api.request.CheckVersionRequest
import com.jalnetro.jalnetro.api.request.CreateUserRequest
import com.jalnetro.jalnetro.api.request.DeleteAccountRequest
import com.jalnetro.jalnetro.api.request.DeleteCreditCardRequest
import com.jalnetro.jalnetro.api.request.GetBraintreeClientTokenRequest
import com.jalnetro.jalnetro.api.request.GetCreditCardRequest
import com.jalnetro.jalnetro.api.request.GetUserInfoRequest
import com.jalnetro.jalnetro.api.request.IsEmailRegisteredRequest
import com.jalnetro.jalnetro.api.request.LoginV2Request
import com.jalnetro.jalnetro.api.request.RequestAccountDeletionPasswordRequest
import com.jalnetro.jalnetro.api.request.RequestPasswordResetRequest
import com.jalnetro.jalnetro.api.request.UpdateCreditCardVzeroRequest
import com.jalnetro.jalnetro.api.request.UpdateUserInfoRequest
import com.jalnetro.jalnetro.api.request.UserUpdateModel
import com.jalnetro.jalnetro.api.request.VerifyPasswordResetRequest
import com.jalnetro.jalnetro.request.PasswordRequest
import com.jalnetro.jalnetro.request.PaymentNonceRequest
import com.jalnetro.jalnetro.request.ResetRequest
import com.jalnetro.jalnetro.model.AppUpdateInfo
import com.jalnetro.jalnetro.model.BooleanResult
import com.jalnetro.jalnetro.model.RegistrationStatus
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.model2.ApiResult
import com.jalnetro.jalnetro.model2.ClientToken
import com.jalnetro.jalnetro.model2.PaymentCard
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.callback.VoidListener
import com.jalnetro.jalnetro.network.Callback
import com.jalnetro.jalnetro.network.NetworkManager
import com.jalnetro.jalnetro.net.request.ConnectivityChecker
import com.jalnetro.jalnetro.user.registration.model.FacebookRegistrationModel
import com.jalnetro.jalnetro.user.registration.model.CreateUserModel
import com.jalnetro.jalnetro.user.login.model.FacebookLoginModel
import com.jalnetro.jalnetro.user.login.model.LoginModel
import com.jalnetro.jalnetro.user.password.PasswordRecoveryModel

/**
 * The class itself holds no state. The nested classes are not inner, so they can be built without
 * an ApiCalls instance, for example ApiCalls.SignupTask(context, model, listener).run().
 */
class ApiCalls : ConnectivityChecker() {

    /**
     * Registers a user from a FacebookRegistrationModel. The listener gets the account only when
     * the call succeeds and the returned account's result flag is true. Otherwise it gets exactly
     * one error code.
     */
    class RegistrationTask(
            private val context: Context,
            private val model: FacebookRegistrationModel,
            private val baseResponse: ResponseListener<UserAccount>)
        : Runnable {

        override fun run() {
            NetworkManager.getInstance().execute(context, ExternalCreateUserRequest(model), object : Callback<Any?> {
                override fun onSuccess(response: Any?) {
                    // The nullable cast lets a null body fall through to the else branch as 1001.
                    // A body of any other type would throw here instead of reaching the listener.
                    val userAccount = (response as UserAccount?)
                    if (userAccount != null) {
                        // A successful HTTP call can still carry result = false. That case is
                        // reported as the general 1001, not as a success.
                        if (userAccount.result) {
                            baseResponse.onResponse(userAccount)
                        } else {
                            baseResponse.onError(1001)
                        }
                    } else {
                        baseResponse.onError(1001)
                    }
                }

                override fun onError(code: Int, message: String?) {
                    // An HTTP 409 is mapped to its own code 1006, so callers can tell it apart
                    // from other failures. Every other status, for example 400 or 500, collapses
                    // to 1001 and the server message is dropped.
                    if (code == 409) {
                        baseResponse.onError(1006)
                    } else {
                        baseResponse.onError(1001)
                    }
                }
            })
        }
    }

    /**
     * Unlike RegistrationTask, this task does not check the result flag. Any non-null UserAccount
     * is delivered as a success.
     */
    class SignupTask(
            private val context: Context,
            private val model: CreateUserModel,
            private val baseResponse: ResponseListener<UserAccount>)
        : Runnable {
        override fun run() {
            NetworkManager.getInstance().execute(context, CreateUserRequest(model), object : Callback<Any?> {
                override fun onSuccess(response: Any?) {
                    val userAccount = (response as UserAccount?)
                    if (userAccount != null) {
                        baseResponse.onResponse(userAccount)
                    } else {
                        baseResponse.onError(1001)
                    }
                }

                // Every HTTP status gives the same 1001, so the caller cannot tell a conflict from
                // any other failure here.
                override fun onError(code: Int, message: String?) {
                    baseResponse.onError(1001)
                }
            })
        }
    }

    /**
     * Fetches the current user's account with an argument-less GetUserInfoRequest. Whatever
     * identifies the user must therefore come from the context or from NetworkManager, not from
     * this task.
     */
    class CurrentUserTask(
            private val context: Context,
            private val baseResponse: ResponseListener<UserAccount>)
        : Runnable {
        override fun run() {
            NetworkManager.getInstance().execute(context, GetUserInfoRequest(), object : Callback<Any?> {
                override fun onSuccess(response: Any?) {
                    val userAccount = (response as UserAccount?)
                    if (userAccount != null) {
                        baseResponse.onResponse(userAccount)
                    } else {
                        baseResponse.onError(1001)
                    }
                }

                override fun onError(code: Int, message: String?) {
                    baseResponse.onError(1001)
                }
            })
        }
    }

    /**
     * Logs in with a FacebookLoginModel and resolves three outcomes from the returned account. If
     * result is true, the account is delivered. If result is false and hasLocalAccount is false,
     * the code is 1007. If result is false and hasLocalAccount is true, the code is 1001.
     */
    class LoginTask(
            private val context: Context,
            private val model: FacebookLoginModel,
            private val baseResponse: ResponseListener<UserAccount>)
        : Runnable {
        override fun run() {
            NetworkManager.getInstance().execute(context, ExternalLoginRequest(model), object : Callback<Any?> {
                override fun onSuccess(response: Any?) {
                    val userAccount = (response as UserAccount?)
                    if (userAccount != null) {
                        if (userAccount.result) {
                            baseResponse.onResponse(userAccount)
                        } else if (!userAccount.hasLocalAccount) {
                            baseResponse.onError(1007)
                        } else {
                            baseResponse.onError(1001)
                        }
                    } else {
                        baseResponse.onError(1001)
                    }
                }

                // Transport errors here have no special status mapping. Every code becomes 1001.
                override fun onError(code: Int, message: String?) {
                    baseResponse.onError(1001)
                }
            })
        }
    }

    /**
     * Logs in with a LoginModel through LoginV2Request. The 1007 branch uses the opposite
     * hasLocalAccount test from LoginTask: result = false with hasLocalAccount = true gives 1007,
     * and result = false with hasLocalAccount = false gives 1001.
     */
    class LoginCodeTask(
            private val context: Context,
            private val model: LoginModel,
            private val baseResponse: ResponseListener<UserAccount>)
        : Runnable {
        override fun run() {
            NetworkManager.getInstance().execute(context, LoginV2Request(model), object : Callback<Any?> {
                override fun onSuccess(response: Any?) {
                    val userAccount = (response as UserAccount?)
                    if (userAccount != null) {
                        if (userAccount.result) {
                            baseResponse.onResponse(userAccount)
                        } else if (userAccount.hasLocalAccount) {
                            baseResponse.onError(1007)
                        } else {
                            baseResponse.onError(1001)
                        }
                    } else {
                        baseResponse.onError(1001)
                    }
                }

                override fun onError(code: Int, message: String?) {
                    // An HTTP 401 is mapped to 1005. Any other status, for example 500, becomes
                    // 1001.
                    if (code == 401) {
                        baseResponse.onError(1005)
                    } else {
                        baseResponse.onError(1001)
                    }
                }
            })
        }
    }

    /**
     * Requests a password reset for a ResetRequest. The response body is ignored, so any
     * successful HTTP call completes the VoidListener.
     */
    class PasswordResetTask(
            private val context: Context,
            private val model: ResetRequest,
            private val baseResponse: VoidListener)
        : Runnable {
        override fun run() {
            NetworkManager.getInstance().execute(context, RequestPasswordResetRequest(model), object : Callback<Any?> {
                // The callbacks are overridden in the opposite order to most tasks, which does not
                // affect behaviour. Every error becomes 1001.
                override fun onError(code: Int, message: String?) {
                    baseResponse.onError(1001)
                }

                override fun onSuccess(response: Any?) {
                    baseResponse.onComplete()
                }
            })
        }
    }

    /**
     * Deletes the stored credit card with an argument-less request. This completes only when the
     * body is a non-null BooleanResult whose result is true. A null body or a false result both
     * report 1001.
     */
    class DeleteCardTask(
            private val context: Context,
            private val baseResponse: VoidListener)
        : Runnable {
        override fun run() {
            NetworkManager.getInstance().execute(context, DeleteCreditCardRequest(), object : Callback<Any?> {
                override fun onSuccess(response: Any?) {
                    val booleanResult = response as BooleanResult?
                    if (booleanResult != null && booleanResult.result!!) {
                        baseResponse.onComplete()
                    } else {
                        baseResponse.onError(1001)
                    }
                }

                override fun onError(code: Int, message: String?) {
                    baseResponse.onError(1001)
                }
            })
        }
    }

    /**
     * Deletes the account. The raw password is wrapped in a PasswordRequest only when run()
     * executes, not when the task is built.
     */
    class DeleteAccountTask(
            private val password: String,
            private val context: Context,
            private val baseResponse: ResponseListener<com.jalnetro.jalnetro.model.ApiResult>)
        : Runnable {
        override fun run() {
            val passwordRequest = PasswordRequest(password)
            NetworkManager.getInstance().execute(context, DeleteAccountRequest(passwordRequest), object : Callback<Any?> {
                override fun onSuccess(response: Any?) {
                    // This is model.ApiResult, not the imported model2
                    // ApiResult used by updateUser, so the listener type has to match it.
                    val apiResult = response as com.jalnetro.jalnetro.model.ApiResult?
                    if (apiResult != null) {
                        // The result flag inside ApiResult is not checked here, unlike in
                        // updateUser. Any non-null body is passed to the listener, which must
                        // inspect it itself.
                        baseResponse.onResponse(apiResult)
                    } else {
                        baseResponse.onError(1001)
                    }
                }

                override fun onError(code: Int, message: String?) {
                    baseResponse.onError(1001)
                }
            })
        }
    }

    /**
     * Checks for an app update. The itemId is passed unchanged into CheckVersionRequest. Any
     * non-null AppUpdateInfo is delivered as it is, so deciding whether an update is needed is
     * left to the listener.
     */
    class CheckVersionTask(
            private val context: Context,
            private val itemId: Int,
            private val baseResponse: ResponseListener<AppUpdateInfo>)
        : Runnable {
        override fun run() {
            NetworkManager.getInstance().execute(context, CheckVersionRequest(itemId), object : Callback<Any?> {
                override fun onSuccess(response: Any?) {
                    val updateInfo = response as AppUpdateInfo?
                    if (updateInfo != null) {
                        baseResponse.onResponse(updateInfo)
                    } else {
                        baseResponse.onError(1001)
                    }
                }

                override fun onError(code: Int, message: String?) {
                    baseResponse.onError(1001)
                }
            })
        }
    }

    /**
     * Verifies a password reset with a PasswordRecoveryModel. The listener receives the resulting
     * UserAccount without any check of its result flag. A null body or any HTTP error gives 1001.
     */
    class PasswordTask(
            private val context: Context,
            private val model: PasswordRecoveryModel,
            private val baseResponse: ResponseListener<UserAccount>)
        : Runnable {
        override fun run() {
            NetworkManager.getInstance().execute(context, VerifyPasswordResetRequest(model), object : Callback<Any?> {
                override fun onSuccess(response: Any?) {
                    val userAccount = (response as UserAccount?)
                    if (userAccount != null) {
                        baseResponse.onResponse(userAccount)
                    } else {
                        baseResponse.onError(1001)
                    }
                }

                override fun onError(code: Int, message: String?) {
                    baseResponse.onError(1001)
                }
            })
        }
    }

    /**
     * The companion also extends ConnectivityChecker. That lets its functions call
     * checkConnectionAndRun as an inherited member, and callers use them as
     * ApiCalls.updateUser(...) without an instance.
     */
    companion object : ConnectivityChecker() {

        /**
         * Sends updateUserModel with the caller's httpMethod value passed through untouched to
         * UpdateUserInfoRequest. Success requires both a non-null model2 ApiResult and result =
         * true. For example, a body with result = false reports 1001.
         */
        fun updateUser(context: Context, updateUserModel: UserUpdateModel, httpMethod: Int, baseResponse: ResponseListener<ApiResult>) {
            // The network call is wrapped in a Runnable and passed with the listener to
            // checkConnectionAndRun. The request is built only when that Runnable runs.
            checkConnectionAndRun(context, baseResponse, Runnable {
                NetworkManager.getInstance().execute(context, UpdateUserInfoRequest(updateUserModel, httpMethod), object : Callback<Any?> {
                    override fun onSuccess(response: Any?) {
                        val apiResult = response as ApiResult?
                        if (apiResult != null && apiResult.result) {
                            baseResponse.onResponse(apiResult)
                        } else {
                            baseResponse.onError(1001)
                        }
                    }

                    override fun onError(code: Int, message: String?) {
                        baseResponse.onError(1001)
                    }
                })
            })
        }

        /**
         * Asks whether an email is already registered for the given familyId. Any non-null
         * RegistrationStatus is delivered as the success value, so a "registered" answer and a
         * "not registered" answer both arrive through onResponse.
         */
        fun verifyEmail(context: Context, email: String, familyId: Int, baseResponse: ResponseListener<RegistrationStatus>) {
            checkConnectionAndRun(context, baseResponse, Runnable {
                NetworkManager.getInstance().execute(context, IsEmailRegisteredRequest(email, familyId), object : Callback<Any?> {
                    override fun onSuccess(response: Any?) {
                        val status = response as RegistrationStatus?
                        if (status != null) {
                            baseResponse.onResponse(status)
                        } else {
                            baseResponse.onError(1001)
                        }
                    }

                    override fun onError(code: Int, message: String?) {
                        baseResponse.onError(1001)
                    }
                })
            })
        }

        /**
         * Asks the server to issue an account-deletion password. The response body is ignored:
         * HTTP success calls onComplete, and any failure calls onError(1001).
         */
        fun requestDeletionCode(context: Context, baseResponse: VoidListener) {
            checkConnectionAndRun(context, baseResponse, Runnable {
                NetworkManager.getInstance().execute(context, RequestAccountDeletionPasswordRequest(), object : Callback<Any?> {
                    override fun onError(code: Int, message: String?) {
                        baseResponse.onError(1001)
                    }

                    override fun onSuccess(response: Any?) {
                        baseResponse.onComplete()
                    }
                })
            })
        }

        /**
         * Fetches payment card data as a single PaymentCard object. A null body or any HTTP error
         * both give 1001.
         */
        fun loadCreditCards(context: Context, baseResponse: ResponseListener<PaymentCard>) {
            checkConnectionAndRun(context, baseResponse, Runnable {
                NetworkManager.getInstance().execute(context, GetCreditCardRequest(), object : Callback<Any?> {
                    override fun onSuccess(response: Any?) {
                        val paymentCard = response as PaymentCard?
                        if (paymentCard != null) {
                            baseResponse.onResponse(paymentCard)
                        } else {
                            baseResponse.onError(1001)
                        }
                    }

                    override fun onError(code: Int, message: String?) {
                        baseResponse.onError(1001)
                    }
                })
            })
        }

        /**
         * Sends a PaymentNonceRequest through UpdateCreditCardVzeroRequest. The PaymentCard
         * returned by the server is passed back as the result.
         */
        fun saveCreditCard(context: Context, creditCardModel: PaymentNonceRequest, baseResponse: ResponseListener<PaymentCard>) {
            checkConnectionAndRun(context, baseResponse, Runnable {
                NetworkManager.getInstance().execute(context, UpdateCreditCardVzeroRequest(creditCardModel), object : Callback<Any?> {
                    override fun onSuccess(response: Any?) {

                        val paymentCard = response as PaymentCard?
                        if (paymentCard != null) {
                            baseResponse.onResponse(paymentCard)
                        } else {
                            baseResponse.onError(1001)
                        }
                    }

                    override fun onError(code: Int, message: String?) {
                        baseResponse.onError(1001)
                    }
                })
            })
        }

        /**
         * Fetches a ClientToken for the given itemId. Any non-null token object is delivered
         * without further checks.
         */
        fun loadClientToken(context: Context, itemId: Int, baseResponse: ResponseListener<ClientToken>) {
            checkConnectionAndRun(context, baseResponse, Runnable {
                NetworkManager.getInstance().execute(context, GetBraintreeClientTokenRequest(itemId), object : Callback<Any?> {
                    override fun onSuccess(response: Any?) {
                        val clientToken = response as ClientToken?
                        if (clientToken != null) {
                            baseResponse.onResponse(clientToken)
                        } else {
                            baseResponse.onError(1001)
                        }
                    }

                    override fun onError(code: Int, message: String?) {
                        // Unlike the other paths, this error path also shows the code and message
                        // in a short Toast before reporting 1001. For example, code 500 with
                        // message "timeout" shows "Error: 500/ timeout", and a null message is
                        // concatenated as the text null.
                        Toast.makeText(context, "Error: " + code + "/ " + message, Toast.LENGTH_SHORT).show()
                        baseResponse.onError(1001)
                    }
                })
            })
        }
    }

}
