/*
 * Base screen for an active order: it binds the summary views, fills in the payment method,
 * service fee and total, and gathers the order's menu items for the item list. bindViews must run
 * before bindOrder, because the views are lateinit fields assigned there. The summary starts in
 * item-details mode, and a tap switches it to payment-details mode.
 */
package com.jalnetro.jalnetro.order.active.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.BaseLayoutActivity
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.model.OrderModel
import com.jalnetro.jalnetro.model2.CartItem
import com.jalnetro.jalnetro.util.Localization

abstract class ActiveOrderActivity : BaseLayoutActivity() {
    lateinit var commentTextView: TextView
    lateinit var promoCodeLayout: LinearLayout
    lateinit var specialOfferLayout: LinearLayout
    lateinit var commentLayout: LinearLayout
    private lateinit var orderItemsTotalAmount: TextView
    private lateinit var serviceFeeLayout: LinearLayout
    private lateinit var serviceFeeAmount: TextView
    private lateinit var orderPaymentDetailsLayout: LinearLayout
    private lateinit var orderItemDetailsLayout: LinearLayout
    private lateinit var orderItemsPaymentMethod: TextView
    lateinit var orderHistoryItems: RecyclerView
    lateinit var order: OrderModel

    fun bindOrder(order: OrderModel) {
        orderPaymentDetailsLayout.setVisibility(View.GONE)
        orderItemDetailsLayout.setVisibility(View.VISIBLE)

        orderItemsPaymentMethod.text = getPaymentMethodLabel(order)
        // Fee and total are filled in only when the restaurant has a country code, since
        // formatting needs it; otherwise those views keep whatever they already held.
        val countryCode = order.restaurantInfo?.country
        if (countryCode != null) {
            val paymentCharge = order.order?.paymentFee
            // The fee row is only ever made visible here, for a positive fee. A zero or missing
            // fee leaves the layout's own visibility in place.
            if (paymentCharge != null && paymentCharge > 0) {
                serviceFeeLayout.visibility = View.VISIBLE
                serviceFeeAmount.text =
                    Localization.formatPrice(paymentCharge, countryCode, true)
            }

            // Throws if the order total is null while a country code is present.
            orderItemsTotalAmount.text =
                Localization.formatPrice(order.order?.total!!, countryCode, true)
        }

        // Tapping the item summary shows the payment details and hides the summary itself; nothing
        // shown here switches back.
        orderItemDetailsLayout.setOnClickListener { view: View? ->
            orderPaymentDetailsLayout.setVisibility(View.VISIBLE)
            orderItemDetailsLayout.setVisibility(View.GONE)
        }
    }

    // 1 = cash, 2 = mobile pay, anything else = card
    protected fun getPaymentMethodLabel(orderModel: OrderModel): String {
        // A null paidBy also falls through to the card label.
        val paymentMethod = orderModel.order?.paidBy
        return when (paymentMethod) {
            1 -> getString(R.string.order_cash)
            2 -> getString(R.string.mobile_pay)
            else -> getString(R.string.order_card)
        }
    }

    override fun bindViews() {
        commentTextView = findViewById(R.id.commentTextView)
        promoCodeLayout = findViewById(R.id.promoCodeLayout)
        specialOfferLayout = findViewById(R.id.specialOfferLayout)
        orderPaymentDetailsLayout = findViewById(R.id.orderPaymentDetailsLayout)
        orderItemDetailsLayout = findViewById(R.id.orderItemDetailsLayout)
        orderItemsPaymentMethod = findViewById(R.id.orderItemsPaymentMethod)
        orderItemsTotalAmount = findViewById(R.id.orderItemsTotalAmount)
        serviceFeeLayout = findViewById(R.id.serviceFeeLayout)
        serviceFeeAmount = findViewById(R.id.serviceFeeAmount)
        commentLayout = findViewById(R.id.commentLayout)

        orderHistoryItems = findViewById(R.id.orderHistoryItemsRecyclerView)
        orderHistoryItems.setLayoutManager(LinearLayoutManager(this))
    }

    final override fun getLayoutId(): Int {
        return R.layout.active_order_confirmation
    }

    final override fun onDataLoaded() {}

    override fun onBackPressed() {
        // Reports result code 121 to the calling activity before closing.
        setResult(121)
        finish()
    }

    companion object {
        /**
         * Flattens the menu items of every category into one list, keeping category order. Null
         * categories and null item lists are skipped, but a null category list throws.
         */
        fun collectOrderItems(order: OrderModel): ArrayList<CartItem> {
            val items = ArrayList<CartItem>()
            for (category in order.order?.categories!!) {
                category?.restaurantMenuItems?.let { items.addAll(it) }
            }
            return items
        }
    }
}
