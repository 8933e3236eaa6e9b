/*
 * Holds country-info results in live data and offers static entry points that send registration
 * and profile requests through ApiCalls. RegistrationCallback writes each CountryInfo response or
 * error code into result as a Tagged pair, so result must be assigned before any callback fires.
 * Each companion method first obtains the ApiManager instance, then hands its request and the
 * caller's listener to ApiCalls. Email and Facebook sign-up run through checkConnectionAndRun.
 * Name, phone and opt-in changes go through updateUser as PATCH calls, while email availability
 * goes through verifyEmail.
 */
package com.jalnetro.jalnetro.user.registration

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalnetro.jalnetro.api.ApiManager
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.api.service.ApiCalls
import com.jalnetro.jalnetro.request.PhoneNumberRequest
import com.jalnetro.jalnetro.request.UserRequest
import com.jalnetro.jalnetro.model.CountryInfo
import com.jalnetro.jalnetro.model.RegistrationStatus
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.model2.ApiResult
import com.jalnetro.jalnetro.model2.CommunicationPreferences
import com.jalnetro.jalnetro.network.NetworkRequest
import com.jalnetro.jalnetro.user.registration.model.CreateUserModel
import com.jalnetro.jalnetro.user.registration.model.FacebookRegistrationModel
import com.jalnetro.jalnetro.util.Tagged

class RegistrationViewModel: ViewModel() {

    /**
     * Starts as null, so any code that uses RegistrationCallback must assign it first, because the
     * callback dereferences it with !! and would throw otherwise.
     */
    @JvmField
    var result: MutableLiveData<Tagged<CountryInfo>>? = null

    // Posts the response, or the error code, into the view model's live data
    class RegistrationCallback(private val viewModel: RegistrationViewModel): ResponseListener<CountryInfo> {
        override fun onResponse(response: CountryInfo) {
            // A success is tagged with a null code, which lets observers tell it apart from an
            // error.
            viewModel.result!!.setValue(Tagged(response, null))
        }

        override fun onError(code: Int) {
            // An error carries no payload, so the code alone tells observers what failed.
            viewModel.result!!.setValue(Tagged(null, code))
        }

    }

    companion object {
        @JvmStatic
        fun createUser(context: Context, registrationModel: CreateUserModel, response: ResponseListener<UserAccount>) {
            ApiManager.getInstance().also {
                // The same listener goes both to the connection check and to the SignupTask it
                // wraps.
                ApiCalls.checkConnectionAndRun(context, response, ApiCalls.SignupTask(context, registrationModel, response))
            }
        }

        @JvmStatic
        fun createSocialUser(context: Context, registrationModel: FacebookRegistrationModel, response: ResponseListener<UserAccount>) {
            ApiManager.getInstance().also {
                ApiCalls.checkConnectionAndRun(context, response, ApiCalls.RegistrationTask(context, registrationModel, response))
            }
        }

        @JvmStatic
        fun submitName(context: Context, name: String, response: ResponseListener<ApiResult>) {
            ApiManager.getInstance().also {
                // The name is sent as a PATCH, so only the fields set in this UserRequest form the
                // update.
                ApiCalls.updateUser(context, UserRequest(name), NetworkRequest.HttpMethod.patchCode, response)
            }
        }

        @JvmStatic
        fun submitPhone(context: Context, callingCode: Int, phoneNumber: String, response: ResponseListener<ApiResult>) {
            ApiManager.getInstance().also {
                ApiCalls.updateUser(context, PhoneNumberRequest(callingCode, phoneNumber), NetworkRequest.HttpMethod.patchCode, response)
            }
        }

        @JvmStatic
        fun checkEmailAvailability(context: Context, familyId: Int, checkEmail: String, response: ResponseListener<RegistrationStatus>) {
            ApiManager.getInstance().also {
                // The email comes before familyId here, which is the reverse of this method's own
                // parameter order.
                ApiCalls.verifyEmail(context, checkEmail, familyId, response)
            }
        }

        @JvmStatic
        fun submitPhoneWithOptIn(context: Context, callingCode: Int, phoneNumber: String, optIn: CommunicationPreferences, baseObjectResponse: ResponseListener<ApiResult>) {
            ApiManager.getInstance().also {
                // Unlike submitPhone, this method builds a UserRequest that carries the opt-in
                // preferences together with the calling code and number.
                ApiCalls.updateUser(context, UserRequest(callingCode, phoneNumber, optIn), NetworkRequest.HttpMethod.patchCode, baseObjectResponse)
            }
        }
    }
}
