/*
 * Companion functions pass card operations (saving a payment nonce, loading a client token,
 * deleting a card) on to ApiCalls. CardResponseListener writes each result into its view model's
 * paymentLiveData as a Tagged value. On success that value holds the card and a null code; on
 * failure it holds null and the error code. paymentLiveData starts out null and is read with !!,
 * so it must be assigned before a CardResponseListener gets any callback.
 */
package com.jalnetro.jalnetro.user.cards

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalnetro.jalnetro.api.ApiManager
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.callback.VoidListener
import com.jalnetro.jalnetro.api.service.ApiCalls
import com.jalnetro.jalnetro.request.PaymentNonceRequest
import com.jalnetro.jalnetro.model2.ClientToken
import com.jalnetro.jalnetro.model2.PaymentCard
import com.jalnetro.jalnetro.util.Tagged

class CardViewModel : ViewModel() {

    /**
     * Null until a caller assigns it. Both paths of CardResponseListener throw if a response
     * arrives while it is still null.
     */
    var paymentLiveData: MutableLiveData<Tagged<PaymentCard>>? = null

    companion object {

        fun saveCard(itemContext: Context, paymentNonce: String, paymentResponse: ResponseListener<PaymentCard>) {
            // The raw nonce string is wrapped in a PaymentNonceRequest before it is handed to
            // ApiCalls.
            val paymentRequest = PaymentNonceRequest(paymentNonce)
            ApiCalls.saveCreditCard(itemContext, paymentRequest, paymentResponse)
        }

        fun loadClientToken(itemContext: Context, familyId: Int, listener: ResponseListener<ClientToken>) {
            ApiCalls.loadClientToken(itemContext, familyId, listener)
        }

        /**
         * The same VoidListener is given both to the DeleteCardTask and to checkConnectionAndRun.
         */
        fun deleteCard(context: Context, response: VoidListener) {
            ApiManager.getInstance().checkConnectionAndRun(context, action = ApiCalls.DeleteCardTask(context, response), errorCallBack = response)
        }

        private fun postError(viewModel: CardViewModel, code: Int) {
            // Sets value directly, not postValue, so LiveData requires this call to run on the
            // main thread.
            viewModel.paymentLiveData!!.value = Tagged(null, code)
        }
    }

    class CardResponseListener(private val viewModel: CardViewModel) : ResponseListener<PaymentCard> {
        override fun onResponse(response: PaymentCard) {
            viewModel.paymentLiveData!!.value = Tagged(response, null)
        }

        /**
         * Shares the error path with the companion's postError, which clears the card and keeps
         * only the code.
         */
        override fun onError(code: Int)  = postError(viewModel, code)
    }

}
