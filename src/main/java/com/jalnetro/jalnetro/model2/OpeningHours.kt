/*
 * Holds the open and close times for one day of the week as given in JSON, and parcels the four
 * fields in declaration order.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class OpeningHours() : Parcelable {
    /**
     * A non-null Int defaulting to 0, so a missing JSON key cannot be told apart from a real 0.
     */
    @SerializedName("dayOfWeek")
    var dayOfWeek = 0

    @SerializedName("openHourFrom")
    var openHourFrom = ""

    @SerializedName("openHourTo")
    var openHourTo = ""

    @SerializedName("isClosed")
    var isClosed = false

    constructor(parcel: Parcel) : this() {
        dayOfWeek = parcel.readInt()
        openHourFrom = parcel.readString()
        openHourTo = parcel.readString()
        // isClosed travels as a single byte, and any nonzero value reads back as true.
        isClosed = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(dayOfWeek)
        parcel.writeString(openHourFrom)
        parcel.writeString(openHourTo)
        parcel.writeByte(if (isClosed) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OpeningHours> {
        override fun createFromParcel(parcel: Parcel): OpeningHours {
            return OpeningHours(parcel)
        }

        override fun newArray(size: Int): Array<OpeningHours?> {
            return arrayOfNulls(size)
        }
    }
}
