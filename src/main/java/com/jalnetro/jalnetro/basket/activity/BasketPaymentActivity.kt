/*
 * Takes a checkout basket through payment by cash, a saved card, a newly added card or mobile pay,
 * and creates the order on the server. openPaymentScreen first fetches a payment client token,
 * then the fee list, then the saved card, and only then shows the payment methods. A saved-card
 * payment re-checks opening times, tokenizes the entered CVV through a BraintreeFragment and sends
 * the nonce with the order; if the server answers with the 3-D Secure code, the card is verified
 * and the order is sent again. clientToken, braintreeClient, deviceData, paymentTypes and
 * creditCard are shared between these callback chains, so onCvvEntered and verifyThreeDSecure need
 * a token already fetched. A card added in AddCardActivity comes back through onActivityResult, is
 * tokenized and saved, and then becomes the selected card.
 */
package com.jalnetro.jalnetro.basket.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.braintreepayments.api.BraintreeFragment
import com.braintreepayments.api.Card
import com.braintreepayments.api.DataCollector
import com.braintreepayments.api.ThreeDSecure
import com.braintreepayments.api.interfaces.BraintreeResponseListener
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener
import com.braintreepayments.api.interfaces.ThreeDSecureLookupListener
import com.braintreepayments.api.models.CardBuilder
import com.braintreepayments.api.models.PaymentMethodNonce
import com.braintreepayments.api.models.ThreeDSecureAdditionalInformation
import com.braintreepayments.api.models.ThreeDSecureLookup
import com.braintreepayments.api.models.ThreeDSecurePostalAddress
import com.braintreepayments.api.models.ThreeDSecureRequest
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.api.ApiManager
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.api.service.OrderApi
import com.jalnetro.jalnetro.model.FeeList
import com.jalnetro.jalnetro.model.PaymentFee
import com.jalnetro.jalnetro.model2.ClientToken
import com.jalnetro.jalnetro.model2.OpeningTimes
import com.jalnetro.jalnetro.model2.PaymentCard
import com.jalnetro.jalnetro.model2.PaymentResponse
import com.jalnetro.jalnetro.basket.OrderViewModel
import com.jalnetro.jalnetro.basket.payment.AddCardActivity
import com.jalnetro.jalnetro.basket.payment.PaymentHelper
import com.jalnetro.jalnetro.util.BraintreeErrors
import com.jalnetro.jalnetro.util.TimestampUtils
import java.util.Locale

/**
 * Shows progressBarLayout before each network request and hides it in most of the responses; the
 * dialogs, basket, restaurant and user it reads are not declared in this class.
 */
abstract class BasketPaymentActivity : MobilePayActivity() {

    /**
     * Compared with PaymentResponse.errorCode in submitPayment. A failed first card attempt with
     * this code starts 3-D Secure verification.
     */
    private val threeDSecureErrorCode = 4010
    /**
     * setUpBraintree, initBraintreeClient and verifyThreeDSecure each replace this with a new
     * fragment and attach their own nonce listener. The fragment created last therefore decides
     * whether a new nonce saves a card, pays an order or retries an order after 3-D Secure.
     */
    private var braintreeClient: BraintreeFragment? = null
    /**
     * Set from the token responses in openPaymentScreen and the add-card path. It stays null if a
     * response has no token, and onCvvEntered and verifyThreeDSecure assert that it is non-null.
     */
    private var clientToken: String? = null

    /**
     * Assigned asynchronously by the DataCollector callback in collectDeviceData and read by
     * submitPayment, which sends null when no data has arrived yet.
     */
    private var deviceData: String? = null

    /**
     * Starts a chain that ends in showPaymentMethodsWithSavedCard: token, then reloadBasket
     * fetches fees, then the saved card. The progress bar stays visible through the whole chain
     * until the saved-card response hides it.
     */
    override fun openPaymentScreen() {
        progressBarLayout.visibility = View.VISIBLE
        fetchClientToken(restaurant!!.restaurantId, object : ResponseListener<ClientToken> {

            override fun onResponse(it: ClientToken) {
                // If the response has no token, any earlier token is kept, and reloadBasket still
                // runs, so the payment methods can appear before a token exists.
                it.clientToken?.let {
                    clientToken = it
                }
                reloadBasket()
            }

            override fun onError(error: Int) {
                progressBarLayout.visibility = View.GONE
                handleErrorCode(error)
            }
        })
    }

    private fun fetchClientToken(restaurantId: Int, listener: ResponseListener<ClientToken>) {
        clearErrors()
        OrderViewModel.fetchClientToken(this, restaurantId, listener)
    }

    /**
     * Cash and mobile-pay select their matching fee entry, while card opens the add-card screen
     * instead. Any other string changes nothing except the updateServiceFee call, which runs for
     * every type.
     */
    override fun onPaymentTypeSelected(paymentType: String) {
        when (paymentType) {
            "cash" -> {
                clear()
                val paymentFee = findPaymentType(paymentType)
                selectPaymentType(paymentFee)
            }
            "card" -> {
                clear()
                onCardOnlyPayment()
            }
            "mobile-pay" -> {
                clear()
                val paymentFee = findPaymentType(paymentType)
                selectPaymentType(paymentFee)
            }
        }
        updateServiceFee()
    }

    /**
     * subType must be non-null. For example, a saved card with subType "visa" becomes "card" and
     * opens the CVV dialog; a subType outside the listed ones does nothing.
     */
    override fun processPayment(selectedPaymentType: PaymentFee) {
        var subType = selectedPaymentType.subType!!
        // saved Visa and MasterCard cards are paid like any other card
        when (subType) {
            "visa", "master-card" -> subType = "card"
        }
        when (subType) {
            "mobile-pay" -> startPayment()
            "card" -> showEnterCvvDialog()
            "cash" -> {
                progressBarLayout.visibility = View.VISIBLE
                clearErrors()
                // Cash orders re-check opening times first. If TimestampUtils reports the
                // restaurant unavailable, setLoggedIn is called with the current loggedIn value
                // and no order is sent.
                OrderViewModel.fetchOpeningTimes(this, restaurant!!.restaurantId.toString(), object : ResponseListener<OpeningTimes> {
                    override fun onResponse(it: OpeningTimes) {
                        restaurant!!.applyStatusInfo(this@BasketPaymentActivity, it)
                        if (TimestampUtils.isUnavailable(this@BasketPaymentActivity, restaurant)) {
                            progressBarLayout.visibility = View.GONE
                            setLoggedIn(loggedIn)
                        } else {
                            submitCashPayment()
                        }
                    }

                    override fun onError(error: Int) {
                        progressBarLayout.visibility = View.GONE
                    }
                })
            }
        }
    }

    override fun onCardOnlyPayment() {
        AddCardActivity.start(this, false)
    }

    /**
     * Resets the screen to a neutral state (keyboard, progress bar, both dialogs and CVV fields).
     * It runs before a payment type switch and after a new card is saved.
     */
    private fun clear() {
        closeKeyboard(checkoutButtonLayout)
        progressBarLayout.visibility = View.GONE
        slideDown(selectPaymentDialog, selectPaymentLayout)
        clearCvvFields()
        slideDown(enterCvvDialog, enterCvvLayout)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 168 are handled here. An OK result carries a CardBuilder
        // under "card_key", a cancel is ignored, and any other result code reads an Exception from
        // the drop-in error extra and toasts its message.
        if (requestCode == 168) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val paymentMethodNonce = data!!.getParcelableExtra<CardBuilder>("card_key")
                    // With a token already present, the card is tokenized at once. Otherwise the
                    // token is fetched first, and if that response has no token, nothing is
                    // tokenized.
                    clientToken?.let {
                        setUpBraintree(it)
                        Card.tokenize(braintreeClient, paymentMethodNonce)
                    } ?: run {
                        progressBarLayout.visibility = View.VISIBLE
                        fetchClientToken(restaurant!!.restaurantId, object : ResponseListener<ClientToken> {
                            override fun onResponse(it: ClientToken) {
                                progressBarLayout.visibility = View.GONE
                                val token = it.clientToken
                                token?.let {
                                    clientToken = it
                                    setUpBraintree(it)
                                    Card.tokenize(braintreeClient, paymentMethodNonce)
                                }
                            }

                            override fun onError(error: Int) {
                                progressBarLayout.visibility = View.GONE
                                handleErrorCode(error)
                            }
                        })
                    }
                }
                Activity.RESULT_CANCELED -> {
                }
                else -> {
                    val error = data!!.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR") as Exception
                    showErrorToast(error.localizedMessage)
                }
            }
        }
    }

    /**
     * The nonce created by this fragment is sent to submitPaymentNonce to store the card, not to
     * pay. createPaymentListener then handles the stored-card result, and "updateCreditCard" is
     * the label passed to the error listener.
     */
    private fun setUpBraintree(token: String) {
        braintreeClient = null
        braintreeClient = BraintreeFragment.newInstance(this, token)

        BraintreeErrors.attachErrorListener(this, braintreeClient!!, "updateCreditCard", object : PaymentMethodNonceCreatedListener {
            override fun onPaymentMethodNonceCreated(paymentMethodNonce: PaymentMethodNonce?) {
                progressBarLayout.visibility = View.VISIBLE
                clearErrors()
                OrderViewModel.submitPaymentNonce(this@BasketPaymentActivity, paymentMethodNonce!!.nonce, createPaymentListener())
            }
        })
    }

    /**
     * Mirrors the cash path's opening-times check before paying. The CardBuilder holds only the
     * CVV, with validation off. Its nonce arrives in the listener attached by initBraintreeClient,
     * which then sends the order.
     */
    override fun onCvvEntered() {
        progressBarLayout.visibility = View.VISIBLE
        clearErrors()
        OrderViewModel.fetchOpeningTimes(this, restaurant!!.restaurantId.toString(), object : ResponseListener<OpeningTimes> {
            override fun onResponse(it: OpeningTimes) {
                progressBarLayout.visibility = View.GONE
                restaurant!!.applyStatusInfo(this@BasketPaymentActivity, it)
                if (TimestampUtils.isUnavailable(this@BasketPaymentActivity, restaurant)) {
                    hideEnterCvvDialog()
                    setLoggedIn(loggedIn)
                } else {
                    hideEnterCvvDialog()
                    initBraintreeClient(clientToken!!)
                    Card.tokenize(braintreeClient, CardBuilder().cvv(cvvCode).validate(false))
                }
            }

            override fun onError(error: Int) {
                progressBarLayout.visibility = View.GONE
            }
        })
    }

    /**
     * Builds the order with the fee entry that PaymentHelper matches to the saved card's cardType.
     * It attaches the CVV, the nonce, the saved card token, deviceData and the 3-D Secure flag,
     * and asserts that the nonce is non-null.
     */
    private fun submitPayment(paymentMethodNonce: PaymentMethodNonce?, isThreeDs: Boolean, feeTypes: ArrayList<PaymentFee>) {
        clearErrors()
        val request = OrderViewModel.buildOrderWithFee(basket, getSelectedTime(),
                PaymentHelper.findPaymentMethod(feeTypes, creditCard.cardType))
        request.cvv = cvvCode
        request.paymentMethodNonce = paymentMethodNonce!!.nonce
        request.paymentMethodToken = creditCard.token
        request.deviceData = deviceData
        request.isThreeDs = isThreeDs
        ApiManager.getInstance()
        ApiManager.getInstance().orderApi.createOrder(this, request, object : ResponseListener<PaymentResponse> {
            override fun onResponse(it: PaymentResponse) {
                // Worked case: the first attempt has isThreeDs false and gets errorCode 4010, so
                // verifyThreeDSecure runs. Its nonce resubmits the order with isThreeDs true, so a
                // second 4010 falls into the error branch below instead of looping.
                if (it.result) {
                    FirebaseTracker.getInstance().logEventSanitized("Card payment success")
                    val orderId = it.orderId
                    orderId?.let {
                        openOrderConfirmation(it)
                    }
                } else if (!isThreeDs && it.errorCode != null && it.errorCode == threeDSecureErrorCode) {
                    // the card has to pass 3-D Secure before the order is paid
                    verifyThreeDSecure(it)
                } else {
                    // The server's error text is shown in errorLayout, which hides itself when
                    // tapped. A response with no error text only hides the progress bar.
                    progressBarLayout.visibility = View.GONE
                    it.error?.let { error ->
                        errorLayout.visibility = View.VISIBLE
                        errorText.text = error
                        errorLayout.setOnClickListener {
                            errorLayout.visibility = View.GONE
                        }
                    }
                }
            }

            override fun onError(error: Int) {
                progressBarLayout.visibility = View.GONE
                handleErrorCode(error)
            }
        })
    }


    /**
     * The fee list is cached in paymentTypes, which submitCashPayment and handlePaymentNonce reuse
     * later.
     */
    private fun reloadBasket() {
        clearErrors()
        OrderViewModel.fetchPaymentFees(this, basket, getSelectedTime(), object : ResponseListener<FeeList> {
            override fun onResponse(it: FeeList) {
                paymentTypes = it
                showPaymentMethodsWithSavedCard(it)
            }

            override fun onError(error: Int) {
                progressBarLayout.visibility = View.GONE
                handleErrorCode(error)
            }
        })
    }

    /**
     * creditCard is assigned even when result is false, but only a true result passes the card to
     * showPaymentMethods. A failed fetch still shows the methods, without a saved card.
     */
    private fun showPaymentMethodsWithSavedCard(feeList: FeeList) {
        clearErrors()
        OrderViewModel.fetchSavedCard(this, object : ResponseListener<PaymentCard> {
            override fun onResponse(it: PaymentCard) {
                progressBarLayout.visibility = View.GONE
                creditCard = it
                if (it.result) {
                    showPaymentMethods(feeList, it)
                } else {
                    showPaymentMethods(feeList, null)
                }
            }

            override fun onError(error: Int) {
                progressBarLayout.visibility = View.GONE
                showPaymentMethods(feeList, null)
            }

        })
    }

    /**
     * Asserts that paymentTypes is non-null, which holds after reloadBasket has succeeded, and
     * picks its "cash" entry as the order's fee.
     */
    private fun submitCashPayment() {
        clearErrors()
        val request = OrderViewModel.buildOrderWithFee(basket, getSelectedTime(), PaymentHelper.findPaymentMethod(paymentTypes!!, "cash"))
        ApiManager.getInstance()
        ApiManager.getInstance().orderApi.createOrder(this, request,
                object : ResponseListener<PaymentResponse> {
                    override fun onResponse(it: PaymentResponse) {
                        progressBarLayout.visibility = View.GONE
                        // On success the confirmation opens only if orderId is present. On failure
                        // the server's error text, if any, is toasted.
                        if (it.result) {
                            FirebaseTracker.getInstance().logEventSanitized("Cash payment success")
                            val orderId = it.orderId
                            orderId?.let {
                                openOrderConfirmation(it)
                            }
                            return
                        }
                        it.error?.let {
                            showErrorToast(it)
                        }
                    }

                    override fun onError(error: Int) {
                        progressBarLayout.visibility = View.GONE
                    }

                })
    }

    /**
     * Handles the response to submitPaymentNonce from setUpBraintree. A stored card closes the
     * dialogs and becomes the selected card; a refusal toasts the server's error text.
     */
    private fun createPaymentListener(): ResponseListener<PaymentCard> {
        return object : ResponseListener<PaymentCard> {

            override fun onResponse(it: PaymentCard) {
                progressBarLayout.visibility = View.GONE
                creditCard = it
                if (it.result) {
                    clear()
                    selectCreditCard(it)
                } else {
                    it.error?.let {
                        showErrorToast(it)
                    }
                }
            }

            override fun onError(error: Int) {
                progressBarLayout.visibility = View.GONE
                handleErrorCode(error)
            }
        }
    }

    /**
     * Called from the payCard nonce listener just before handlePaymentNonce. The result arrives
     * through its own callback, so a later submission, such as the 3-D Secure retry, sends it if
     * it has arrived by then.
     */
    private fun collectDeviceData(fragment: BraintreeFragment) {
        DataCollector.collectDeviceData(fragment, BraintreeResponseListener<String> { deviceData ->
            this.deviceData = deviceData
        })
    }

    /**
     * Uses the cached fee list when present. Otherwise it fetches and caches the list first, so
     * submitPayment always receives a non-null list.
     */
    private fun handlePaymentNonce(paymentMethodNonce: PaymentMethodNonce?, isThreeDs: Boolean) {
        progressBarLayout.visibility = View.VISIBLE
        if (paymentTypes != null) {
            submitPayment(paymentMethodNonce, isThreeDs, paymentTypes!!)
        } else {
            clearErrors()
            OrderViewModel.fetchPaymentFees(this, basket, getSelectedTime(), object : ResponseListener<FeeList> {
                override fun onResponse(it: FeeList) {
                    paymentTypes = it
                    submitPayment(paymentMethodNonce, isThreeDs, paymentTypes!!)
                }

                override fun onError(error: Int) {
                    handleErrorCode(error)
                }
            })
        }
    }

    /**
     * Nonces from this fragment, labelled "payCard" for the error listener, start device data
     * collection and then pay with isThreeDs false.
     */
    private fun initBraintreeClient(clientToken: String) {
        braintreeClient = null
        braintreeClient = BraintreeFragment.newInstance(this, clientToken)

        BraintreeErrors.attachErrorListener(this, braintreeClient!!, "payCard", object : PaymentMethodNonceCreatedListener {
            override fun onPaymentMethodNonceCreated(paymentMethodNonce: PaymentMethodNonce?) {
                collectDeviceData(braintreeClient!!)
                handlePaymentNonce(paymentMethodNonce, false)
            }
        })
    }

    /**
     * Asserts that clientToken and the response's nonceFor3Ds are non-null. Nonces from this
     * fragment resubmit the order with isThreeDs true through handlePaymentNonce.
     */
    private fun verifyThreeDSecure(paymentResponse: PaymentResponse) {
        val token = clientToken!!
        braintreeClient = null
        braintreeClient = BraintreeFragment.newInstance(this, token)

        BraintreeErrors.attachErrorListener(this, braintreeClient!!, "performThreeDSecureVerification", object : PaymentMethodNonceCreatedListener {
            override fun onPaymentMethodNonceCreated(paymentMethodNonce: PaymentMethodNonce?) {
                handlePaymentNonce(paymentMethodNonce, true)
            }
        })
        // The phone number joins callingCode and phone with no separator: callingCode 45 and phone
        // "12345678" give "4512345678". The same address object is used as the billing address and
        // as the shipping address.
        val countryCode = ThreeDSecurePostalAddress()
                .phoneNumber(user!!.callingCode.toString() + user!!.phone)
                .givenName(user!!.name)
        val billingAddress = ThreeDSecureAdditionalInformation().shippingAddress(countryCode)
        // The amount is formatted with Locale.US and two decimals, so a totalPrice of 12.5 becomes
        // "12.50" with a point whatever the device locale is.
        val threeDSecureRequest = ThreeDSecureRequest()
                .nonce(paymentResponse.nonceFor3Ds!!)
                .amount(String.format(Locale.US, "%.2f", basket.totalPrice))
                .email(user!!.email)
                .billingAddress(countryCode)
                .additionalInformation(billingAddress)
                .versionRequested("2")
        // The lookup result goes straight to continuePerformVerification with no extra step in
        // between.
        ThreeDSecure.performVerification(braintreeClient, threeDSecureRequest, object : ThreeDSecureLookupListener {
            override fun onLookupComplete(request: ThreeDSecureRequest?, lookup: ThreeDSecureLookup?) {
                ThreeDSecure.continuePerformVerification(braintreeClient, request, lookup)
            }
        })
    }

    /**
     * Every response failure routed here, from the token, fee, card-save and card-payment
     * requests, calls startLoginActivity with the error code.
     */
    private fun handleErrorCode(error: Int) {
        startLoginActivity(error)
    }
}
