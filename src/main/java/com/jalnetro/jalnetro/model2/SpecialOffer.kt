/*
 * Describes one discount offer, with its percent, type and amount limits. Gson fills it, and it is
 * moved between components as a Parcelable.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class SpecialOffer() : Parcelable {
    @SerializedName("specialOfferId")
    var specialOfferId: Int? = null
    @SerializedName("discountPercent")
    var discountPercent: Int? = null
    @SerializedName("offerType")
    private var offerType: String? = null
    @SerializedName("offerTypeId")
    var offerTypeId: Int? = null
    @SerializedName("minimumAmount")
    var minimumAmount: Double? = null
    /**
     * maxAmount and enabled have no annotation, so Gson maps them by their field names. enabled
     * stays false when its key is missing.
     */
    var maxAmount: Double? = null
    var enabled: Boolean = false

    /**
     * All nullable numbers go through readValue and writeValue, which keeps null distinct from
     * zero. The read order here must match writeToParcel field for field and ends with the enabled
     * byte.
     */
    constructor(parcel: Parcel) : this() {
        specialOfferId = parcel.readValue(Int::class.java.classLoader) as? Int
        discountPercent = parcel.readValue(Int::class.java.classLoader) as? Int
        offerType = parcel.readString()
        offerTypeId = parcel.readValue(Int::class.java.classLoader) as? Int
        minimumAmount = parcel.readValue(Double::class.java.classLoader) as? Double
        maxAmount = parcel.readValue(Double::class.java.classLoader) as? Double
        enabled = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(specialOfferId)
        parcel.writeValue(discountPercent)
        parcel.writeString(offerType)
        parcel.writeValue(offerTypeId)
        parcel.writeValue(minimumAmount)
        parcel.writeValue(maxAmount)
        // Written as one byte, 1 for true and 0 for false. The constructor treats any nonzero byte
        // as true.
        parcel.writeByte(if (enabled) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SpecialOffer> {
        override fun createFromParcel(parcel: Parcel): SpecialOffer {
            return SpecialOffer(parcel)
        }

        override fun newArray(size: Int): Array<SpecialOffer?> {
            return arrayOfNulls(size)
        }
    }

}
