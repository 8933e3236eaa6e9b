/*
 * Loads one order by the id in its launch intent and fills the inherited order views when
 * ActiveOrderViewModel posts the result. onCreate first installs and observes resultLiveData, and
 * only then calls loadOrder, so the first result cannot be missed. A result that carries an error
 * code goes to showError instead. onActivityResult then either reloads or finishes.
 */
package com.jalnetro.jalnetro.order.active.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalnetro.jalnetro.order.active.ActiveOrderViewModel
import com.jalnetro.jalnetro.order.active.OrderItemsAdapter
import com.jalnetro.jalnetro.model.OrderModel
import com.jalnetro.jalnetro.util.Tagged

/**
 * Shows one order: loaded by id through ActiveOrderViewModel, its lines listed with
 * OrderItemsAdapter.
 */
class OrderConfirmationActivity : ActiveOrderActivity() {

    private lateinit var viewModel: ActiveOrderViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ActiveOrderViewModel::class.java)
        // Each onCreate installs a new LiveData, and loadOrder below requests the order again. A
        // recreated activity therefore observes a fresh result rather than an old one.
        viewModel.resultLiveData = MutableLiveData()
        viewModel.resultLiveData!!.observe(this, Observer<Tagged<OrderModel?>> { result ->
            result.code?.let {
                showError(it)
                return@Observer
            }
            // A result without a code is taken to carry the order. The `!!` throws if its value is
            // null.
            order = result.value!!
            bindOrder(order)
            // The comment, promo and special-offer blocks show only when the order has that data.
            // A null order hides all three.
            commentLayout.visibility = if (order.order?.customizeOrder.isNullOrEmpty()) View.GONE else View.VISIBLE
            commentTextView.text = order.order?.customizeOrder
            promoCodeLayout.visibility = if (order.order?.promoCode == null) View.GONE else View.VISIBLE
            specialOfferLayout.visibility = if (order.order?.specialOffer == null) View.GONE else View.VISIBLE
            // A missing restaurant country is passed to the adapter as an empty string.
            orderHistoryItems.adapter = OrderItemsAdapter(this, order.restaurantInfo?.country ?: "", collectOrderItems(order))
            onDataLoaded()
        })
        loadOrder()
    }

    private fun loadOrder() {
        // If the extra is missing, the order id defaults to 0.
        viewModel.reloadOrder(this, intent.getIntExtra(ORDER_ID, 0))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The error screen's retry loads the order again; leaving it closes this screen.
        if (resultCode == RESULT_OK) {
            loadOrder()
        } else {
            finish()
        }
    }

    companion object {
        private const val ORDER_ID = "order_id_key"

        /**
         * Starts the screen for a result, so the caller's onActivityResult receives requestCode
         * when this screen closes.
         */
        fun start(activity: Activity, orderId: Int, newOrder: Boolean, requestCode: Int) {
            val intent = Intent(activity, OrderConfirmationActivity::class.java)
            intent.putExtra(ORDER_ID, orderId)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
