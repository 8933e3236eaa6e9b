/*
 * Holds one addon option that Gson reads from JSON under the keys id, price and title, and lets it
 * travel between Android components as a Parcelable.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class AddonOption(): Parcelable {

    @SerializedName("id")
    var optionId: Int? = 0

    @SerializedName("price")
    private var price: Double? = 0.0

    @SerializedName("title")
    var title: String? = null

    /**
     * Reads the fields in the order writeToParcel writes them: optionId, then title, then price. A
     * boxed value that is missing or of another type becomes null through as?.
     */
    constructor(parcel: Parcel) : this() {
        optionId = parcel.readValue(Int::class.java.classLoader) as? Int
        title = parcel.readString()
        price = parcel.readValue(Double::class.java.classLoader) as? Double
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(optionId)
        parcel.writeString(title)
        parcel.writeValue(price)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddonOption> {
        override fun createFromParcel(parcel: Parcel): AddonOption {
            return AddonOption(parcel)
        }

        override fun newArray(size: Int): Array<AddonOption?> {
            return arrayOfNulls(size)
        }
    }
}
