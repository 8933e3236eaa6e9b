/*
 * Carries a server response that Gson reads from JSON, with a result flag, error text and code,
 * order ids and a nonceFor3Ds value. It can be passed between Android components as a Parcelable.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PaymentResponse(): Parcelable {

    @SerializedName("errorCode")
    var errorCode: Int? = 0

    @SerializedName("errors")
    private var errors: List<Any> = emptyList()

    @SerializedName("orderId")
    var orderId: Int? = 0

    @SerializedName("orderRequestId")
    private var orderRequestId: Int? = 0

    @SerializedName("transactionId")
    private var transactionId: Any = Any()

    @SerializedName("error")
    var error: String? = null

    @SerializedName("nonceFor3Ds")
    var nonceFor3Ds: String? = null

    @SerializedName("result")
    var result: Boolean = false

    /**
     * Reads six fields in the order writeToParcel writes them. errors and transactionId are not in
     * the parcel, so a rebuilt copy holds emptyList() and a new Any() for them.
     */
    constructor(parcel: Parcel) : this() {
        error = parcel.readString()
        errorCode = parcel.readValue(Int::class.java.classLoader) as? Int
        nonceFor3Ds = parcel.readString()
        orderId = parcel.readValue(Int::class.java.classLoader) as? Int
        orderRequestId = parcel.readValue(Int::class.java.classLoader) as? Int
        result = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(error)
        parcel.writeValue(errorCode)
        parcel.writeString(nonceFor3Ds)
        parcel.writeValue(orderId)
        parcel.writeValue(orderRequestId)
        // result is sent as one byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        parcel.writeByte(if (result) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentResponse> {
        override fun createFromParcel(parcel: Parcel): PaymentResponse {
            return PaymentResponse(parcel)
        }

        override fun newArray(size: Int): Array<PaymentResponse?> {
            return arrayOfNulls(size)
        }
    }
}
