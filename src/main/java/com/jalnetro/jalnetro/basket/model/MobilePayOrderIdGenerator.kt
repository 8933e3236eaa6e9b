/*
 * Holds the MobilePay order id kept across checkout attempts, with the time it was made and the
 * hash of the basket it was made for. generate fills all three together. MobilePayActivity reuses
 * the id only while the basket hash still matches and validityMillis has not passed.
 */
package com.jalnetro.jalnetro.basket.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.UUID

class MobilePayOrderIdGenerator() : Parcelable {
    val validityMillis = 600000 // 10 Min.
    @SerializedName("orderId")
    var orderId: String? = null
    @SerializedName("orderTimeStamp")
    var orderTimeStamp: Long = 0
    /**
     * The JSON key is "basket", not the property name.
     */
    @SerializedName("basket")
    var basketHash: Int? = null

    constructor(parcel: Parcel) : this() {
        orderId = parcel.readString()
        orderTimeStamp = parcel.readLong()
        // readValue and writeValue carry a type tag, so a null hash survives the parcel.
        basketHash = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    fun generate(basket: BasketModel) {
        // Hashes a Gson copy of the basket, and the id is a fresh random UUID.
        basketHash = basket.deepCopy().hashCode()
        orderId = UUID.randomUUID().toString()
        orderTimeStamp = System.currentTimeMillis()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
        parcel.writeLong(orderTimeStamp)
        parcel.writeValue(basketHash)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MobilePayOrderIdGenerator> {
            override fun createFromParcel(parcel: Parcel): MobilePayOrderIdGenerator {
                return MobilePayOrderIdGenerator(parcel)
            }

            override fun newArray(size: Int): Array<MobilePayOrderIdGenerator?> {
                return arrayOfNulls(size)
            }
        }
    }
}
