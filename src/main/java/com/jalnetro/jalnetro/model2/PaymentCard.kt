/*
 * Holds a tokenized payment card as returned in JSON, with a result flag, error text, masked
 * number, expiry data and card type, and parcels every field. The Parcel order starts with result
 * and differs from declaration order, so reading and writing must be edited together.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Class responsible for storing payment card with token
 */
class PaymentCard() : Parcelable {
    @SerializedName("error")
    var error = ""

    @SerializedName("maskedNumber")
    var maskedNumber = ""

    /**
     * expDate and countryOfIssuance are private but still make the full round trip through the
     * Parcel.
     */
    @SerializedName("expDate")
    private var expDate= ""

    @SerializedName("token")
    var token= ""

    @SerializedName("countryOfIssuance")
    private var countryOfIssuance= ""

    @SerializedName("cardType")
    var cardType = ""

    @SerializedName("result")
    var result = false

    /**
     * Nullable, so three states survive parcelling through writeValue: true, false, or null when
     * unknown.
     */
    @SerializedName("isExpired")
    var isExpired: Boolean? = null

    /**
     * Mirrors writeToParcel: the result byte first, then error, maskedNumber, the tagged isExpired
     * value, and the remaining strings.
     */
    constructor(parcel: Parcel) : this() {
        result = parcel.readByte() != 0.toByte()
        error = parcel.readString()
        maskedNumber = parcel.readString()
        isExpired = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        expDate = parcel.readString()
        token = parcel.readString()
        countryOfIssuance = parcel.readString()
        cardType = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (result) 1 else 0)
        parcel.writeString(error)
        parcel.writeString(maskedNumber)
        parcel.writeValue(isExpired)
        parcel.writeString(expDate)
        parcel.writeString(token)
        parcel.writeString(countryOfIssuance)
        parcel.writeString(cardType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentCard> {
        override fun createFromParcel(parcel: Parcel): PaymentCard {
            return PaymentCard(parcel)
        }

        override fun newArray(size: Int): Array<PaymentCard?> {
            return arrayOfNulls(size)
        }
    }
}
