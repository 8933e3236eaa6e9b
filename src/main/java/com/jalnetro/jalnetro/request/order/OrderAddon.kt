/*
 * Describes one add-on in an order by id and price, sent by Gson under id and price. It
 * round-trips through a Parcel as two tagged values, so nulls survive.
 */
package com.jalnetro.jalnetro.request.order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class OrderAddon() : Parcelable {

    /**
     * Defaults to 0 but is nullable. A null set by a caller is written with writeValue and read
     * back as null.
     */
    @SerializedName("id")
    var addonId: Int? = 0

    @SerializedName("price")
    var price: Double? = 0.0

    constructor(parcel: Parcel) : this() {
        // Reads the id before the price, the order writeToParcel uses. Each as? cast turns a
        // written null back into null.
        addonId = parcel.readValue(Int::class.java.classLoader) as? Int
        price = parcel.readValue(Double::class.java.classLoader) as? Double
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(addonId)
        parcel.writeValue(price)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderAddon> {
        override fun createFromParcel(parcel: Parcel): OrderAddon {
            return OrderAddon(parcel)
        }

        override fun newArray(size: Int): Array<OrderAddon?> {
            return arrayOfNulls(size)
        }
    }


}
