/*
 * Builds OrderRequest objects from the stored basket and passes them, or other payment and
 * restaurant requests, to the API layer; all functions sit in the companion object. buildOrder
 * copies items, totals, offer, promo, pickup and platform data. buildOrderWithFee adds the payment
 * fields from a PaymentFee, and submitMobilePayOrder adds the MobilePay result before createOrder.
 * fetchPaymentFees sends the order without payment fields. Totals are read from the basket and not
 * computed here, so the basket must be priced first.
 */
package com.jalnetro.jalnetro.basket

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.ViewModel
import dk.mobilepay.sdk.model.SuccessResult
import com.jalnetro.jalnetro.api.ApiManager
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.api.service.ApiCalls
import com.jalnetro.jalnetro.api.service.OrderApi
import com.jalnetro.jalnetro.api.service.RestaurantApi
import com.jalnetro.jalnetro.model.FeeList
import com.jalnetro.jalnetro.model.PaymentFee
import com.jalnetro.jalnetro.model2.ClientToken
import com.jalnetro.jalnetro.model2.OpeningTimes
import com.jalnetro.jalnetro.model2.PaymentCard
import com.jalnetro.jalnetro.model2.PaymentResponse
import com.jalnetro.jalnetro.request.PaymentNonceRequest
import com.jalnetro.jalnetro.request.order.OrderItem
import com.jalnetro.jalnetro.request.order.OrderRequest
import com.jalnetro.jalnetro.basket.model.BasketModel

/**
 * Holds no instance state; callers use the companion functions directly.
 */
class OrderViewModel : ViewModel() {

    companion object {

        fun fetchOpeningTimes(context: Context, restaurantId: String, listener: ResponseListener<OpeningTimes>) {
            // The returned instance is not kept; getInstance is called like this before each
            // request in this class.
            ApiManager.getInstance()
            val runnable = RestaurantApi.OpeningTimesRunnable(context, restaurantId, listener)
            RestaurantApi.checkConnectionAndRun(context, listener, runnable)
        }

        /**
         * Builds the order with fee fields, copies the signature, order id and transaction id from
         * the MobilePay success result, then creates the order; the listener may be null.
         */
        fun submitMobilePayOrder(context: Context, basket: BasketModel, paymentFeeModel: PaymentFee, selectedTime: String, mobilePaySuccessResult: SuccessResult, listener: ResponseListener<PaymentResponse>?) {
            //  create order-request
            val order = buildOrderWithFee(basket, selectedTime, paymentFeeModel)

            // Fill mobile-pay data
            order.mobilePaySignature = mobilePaySuccessResult.signature
            order.mobilePayOrderId = mobilePaySuccessResult.orderId
            order.mobilePayTransactionId = mobilePaySuccessResult.transactionId

            // ready to go
            ApiManager.getInstance()
            ApiManager.getInstance().orderApi.createOrder(context, order, listener)
        }

        /**
         * Sets paidBy, subtype, payment type id and fee from the chosen PaymentFee on top of
         * buildOrder's fields.
         */
        fun buildOrderWithFee(basket: BasketModel, selectedTime: String, fee: PaymentFee) : OrderRequest {
            val order = buildOrder(basket, selectedTime)
            //  payment type data
            order.paidBy = fee.paidBy
            order.paymentSubType = fee.subType
            order.paymentTypeId = fee.paymentTypeId
            order.paymentFee = fee.fee
            return order
        }

        /**
         * Sends the order without payment fields to the payment-fees runnable; the listener
         * receives a FeeList.
         */
        fun fetchPaymentFees(context: Context, basket: BasketModel, selectedTime: String, listener: ResponseListener<FeeList>) {
            //  create order-request
            val order = buildOrder(basket, selectedTime)

            //  ready to go
            ApiManager.getInstance()
            OrderApi.checkConnectionAndRun(context, listener, OrderApi.PaymentFeesRunnable(context, order, listener))
        }

        fun fetchClientToken(context: Context, restaurantId: Int, listener: ResponseListener<ClientToken>) {
            ApiManager.getInstance()
            ApiCalls.loadClientToken(context, restaurantId, listener)
        }

        /**
         * Returns null for an empty basket, so the order then has no item list. Each line sends
         * its quantity separately and a per-unit price from getItemTotal, which already includes
         * add-ons and the discount, alongside the discount value itself.
         */
        private fun buildOrderItems(basket: BasketModel): List<OrderItem>? {
            val items = basket.items
            if (items.isNullOrEmpty()) {
                return null
            }

            //  allocate list for data
            val data = ArrayList<OrderItem>()

            for (it in items) {
                //  create the order_item
                val orderItem = OrderItem()
                // The item is added before its fields are set; the list holds the same object, so
                // the later assignments still apply.
                data.add(orderItem)

                orderItem.itemId = it.menuItemId
                orderItem.discount = it.discount
                orderItem.quantity = it.numberOfItemsInBasket
                orderItem.addons = BasketItemUtils.getSelectedAddons(it)

                orderItem.price = BasketItemUtils.getItemTotal(it)
            }
            return data
        }

        /**
         * Takes asap from the basket's selectedTime but pickupTime from the parameter. The amount
         * is formatted with the default locale, and any comma is replaced by a dot before parsing,
         * so "12,50" is read as 12.5.
         */
        private fun buildOrder(basket: BasketModel, selectedTime: String): OrderRequest {
            //  create the order-object
            val order = OrderRequest()

            // List OrderItem
            order.items = buildOrderItems(basket)

            // Rounded total amount for order (formatted as 0.00)
            order.amount = String.format("%.2f", basket.totalPrice).replace(",", ".").toDouble()

            // Delivery mode (always false)
            order.isDelivery = false

            // Take-away mode (always true)
            order.isTakeaway = true

            // Special-offer is only applied if active
            val specialOffer = basket.specialOffer
            // A disabled offer, such as one below its minimum, is left out of the order.
            if (specialOffer != null && specialOffer.enabled) {
                order.specialOfferId = specialOffer.specialOfferId
            }

            // Add promo-code if active
            val code = basket.promoCode
            if (code != null) {
                order.promoCodeId = code.id
                // Uses the same format-then-parse as amount, so "9,00" is read as 9.0; it is sent
                // whenever a promo code exists.
                order.promoCodeDiscountAmount = String.format("%.2f", code.amount).replace(",", ".").toDouble()
            }

            //  restaurant id
            order.restaurantId = basket.restaurantId

            //  asap
            order.asap = TextUtils.equals(basket.selectedTime, "ASAP")

            //  pick-up-time
            order.pickupTime = selectedTime

            //  comment (notes for the order)
            order.customizeOrder = basket.comment

            // Order type
            order.type = 0

            order.platform = Integer.parseInt("1")
            order.platformInfo = BasketPricing.getPlatformInfo()

            return order
        }

        /**
         * Loads saved credit cards; the listener receives a PaymentCard.
         */
        fun fetchSavedCard(context: Context, listener: ResponseListener<PaymentCard>) {
            //  ready to go
            ApiManager.getInstance()
            ApiCalls.loadCreditCards(context, listener)
        }

        /**
         * Wraps the nonce in a PaymentNonceRequest and asks the API to save the card.
         */
        fun submitPaymentNonce(context: Context, paymentNonce: String, listener: ResponseListener<PaymentCard>) {
            //  do network call
            val request = PaymentNonceRequest(paymentNonce)

            ApiManager.getInstance()
            ApiCalls.saveCreditCard(context, request, listener)
        }
    }
}
