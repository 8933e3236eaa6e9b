// Stand-in for the MobilePay app-switch SDK's payment and result models (billing, not rebuilt).
package dk.mobilepay.sdk.model

import java.math.BigDecimal

class Payment {
    var productPrice: BigDecimal? = null
    var orderId: String? = null
}

class SuccessResult(val signature: String, val orderId: String, val transactionId: String, val amountWithdrawn: BigDecimal)

class FailureResult(val errorCode: Int, val errorMessage: String?)
