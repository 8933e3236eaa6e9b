/*
 * Holds three optional time strings, asapTime, from and to, which Gson maps from JSON and which
 * pass between Android components as a Parcelable.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class OrderTime() : Parcelable {

    @SerializedName("asapTime")
    private var asapTime: String? = null

    @SerializedName("from")
    private var from: String? = null

    @SerializedName("to")
    private var to: String? = null

    /**
     * Reads the strings in the order writeToParcel writes them, and a null written with
     * writeString reads back as null.
     */
    constructor(parcel: Parcel) : this() {
        asapTime = parcel.readString()
        from = parcel.readString()
        to = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(asapTime)
        parcel.writeString(from)
        parcel.writeString(to)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderTime> {
        override fun createFromParcel(parcel: Parcel): OrderTime {
            return OrderTime(parcel)
        }

        override fun newArray(size: Int): Array<OrderTime?> {
            return arrayOfNulls(size)
        }
    }
}
