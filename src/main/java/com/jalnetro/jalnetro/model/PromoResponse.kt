/*
 * Carries the outcome of a promo code request: a success flag, an error text and a PromoCode,
 * mapped by Gson and parcelled. error is private and has no accessor here, so only Gson or the
 * Parcel constructor sets it.
 */
package com.jalnetro.jalnetro.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.jalnetro.jalnetro.model2.PromoCode

class PromoResponse() : Parcelable {

    @SerializedName("Result")
    var result: Boolean = false

    @SerializedName("Error")
    private var error: String? = null

    @SerializedName("PromoCode")
    var promoCode: PromoCode? = null

    /**
     * Reads in writeToParcel's order: result as one byte, where any non-zero byte is true, then
     * error, then promoCode with its own class loader.
     */
    constructor(parcel: Parcel) : this() {
        result = parcel.readByte() != 0.toByte()
        error = parcel.readString()
        promoCode = parcel.readParcelable(PromoCode::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (result) 1 else 0)
        parcel.writeString(error)
        parcel.writeParcelable(promoCode, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PromoResponse> {
        override fun createFromParcel(parcel: Parcel): PromoResponse {
            return PromoResponse(parcel)
        }

        override fun newArray(size: Int): Array<PromoResponse?> {
            return arrayOfNulls(size)
        }
    }
}
