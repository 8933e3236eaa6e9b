/*
 * Holds one payment fee: the amount, a paidBy code, a payment type id and a subtype string. Gson
 * maps these from capitalised JSON keys, and the object is parcelled. FeeList is a list of these.
 */
package com.jalnetro.jalnetro.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PaymentFee() : Parcelable {

    @SerializedName("Fee")
    var fee: Double? = 0.0

    @SerializedName("PaidBy")
    var paidBy: Int? = 0

    @SerializedName("PaymentTypeId")
    var paymentTypeId: Int? = 0

    @SerializedName("SubType")
    var subType: String? = ""

    /**
     * The three numbers go through writeValue and readValue, which tag each value with its type so
     * that null survives. The safe casts give null for a null or non-matching value. The read
     * order is fee, paidBy, paymentTypeId, subType.
     */
    constructor(parcel: Parcel) : this() {
        fee = parcel.readValue(Double::class.java.classLoader) as? Double
        paidBy = parcel.readValue(Int::class.java.classLoader) as? Int
        paymentTypeId = parcel.readValue(Int::class.java.classLoader) as? Int
        subType = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(fee)
        parcel.writeValue(paidBy)
        parcel.writeValue(paymentTypeId)
        parcel.writeString(subType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentFee> {
        override fun createFromParcel(parcel: Parcel): PaymentFee {
            return PaymentFee(parcel)
        }

        override fun newArray(size: Int): Array<PaymentFee?> {
            return arrayOfNulls(size)
        }
    }
}
