package com.jalnetro.jalnetro.order.history

import com.jalnetro.jalnetro.dataprovider.network.api.response.model.OrderHistoryModel

interface OrderHistoryView {
    /**
     * Implemented by the activity, which passes itself to OrderHistoryAdapter as this view.
     */
    fun openOrder(orderHistoryModel: OrderHistoryModel)
}
