/*
 * Carries one payment method nonce under the JSON key paymentMethodNonce and as a single string in
 * a Parcel. The String constructor fills it and the Parcel constructor restores it.
 */
package com.jalnetro.jalnetro.request

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PaymentNonceRequest() : Parcelable {

    @SerializedName("paymentMethodNonce")
    private var paymentMethodNonce: String? = null

    /**
     * Restores the nonce from the only string writeToParcel writes. readString returns null for a
     * written null, so an unset nonce stays null.
     */
    constructor(parcel: Parcel) : this() {
        paymentMethodNonce = parcel.readString()
    }

    constructor(paymentNonce: String) : this() {
        this.paymentMethodNonce = paymentNonce
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(paymentMethodNonce)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentNonceRequest> {
        override fun createFromParcel(parcel: Parcel): PaymentNonceRequest {
            return PaymentNonceRequest(parcel)
        }

        override fun newArray(size: Int): Array<PaymentNonceRequest?> {
            return arrayOfNulls(size)
        }
    }
}
