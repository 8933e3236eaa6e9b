/*
 * Holds an order's created, accepted and pickup date strings from JSON and parcels them as three
 * strings in that order.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class OrderDates() : Parcelable {
    /**
     * All three fields are private with empty-string defaults; Gson still fills them by reflection
     * using the SerializedName keys.
     */
    @SerializedName("createdDate")
    private var createdDate = ""

    @SerializedName("acceptedDate")
    private var acceptedDate = ""

    @SerializedName("pickupDate")
    private var pickupDate = ""

    /**
     * Reads must stay in created, accepted, pickup order to match writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        createdDate = parcel.readString()
        acceptedDate = parcel.readString()
        pickupDate = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createdDate)
        parcel.writeString(acceptedDate)
        parcel.writeString(pickupDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderDates> {
        override fun createFromParcel(parcel: Parcel): OrderDates {
            return OrderDates(parcel)
        }

        override fun newArray(size: Int): Array<OrderDates?> {
            return arrayOfNulls(size)
        }
    }
}
