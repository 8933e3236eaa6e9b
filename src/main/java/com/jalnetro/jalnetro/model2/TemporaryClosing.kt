/*
 * Holds one temporary closing of a restaurant: its ids, its start and end as strings, and a
 * message with a header. Gson fills it, and it is passed through a Parcel. Only closedTo can be
 * read from outside. The other fields are private, so outside code reaches them only through Gson
 * and the Parcel round trip.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class TemporaryClosing() : Parcelable {
    @SerializedName("restaurantId")
    private var restaurantId: Int? = 0
    @SerializedName("temporaryClosingId")
    private var temporaryClosingId: Int? = 0
    @SerializedName("closedFrom")
    private var closedFrom: String? = null
    @SerializedName("closedTo")
    var closedTo: String? = null
    @SerializedName("message")
    private var message: String? = null
    @SerializedName("messageHeader")
    private var messageHeader: String? = null

    /**
     * The strings come first and the two ids last, matching writeToParcel and not the declaration
     * order. readValue gives null for an id that was written as null, even though both ids default
     * to 0.
     */
    constructor(parcel: Parcel) : this() {
        closedFrom = parcel.readString()
        closedTo = parcel.readString()
        message = parcel.readString()
        messageHeader = parcel.readString()
        restaurantId = parcel.readValue(Int::class.java.classLoader) as? Int
        temporaryClosingId = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(closedFrom)
        parcel.writeString(closedTo)
        parcel.writeString(message)
        parcel.writeString(messageHeader)
        parcel.writeValue(restaurantId)
        parcel.writeValue(temporaryClosingId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TemporaryClosing> {
        override fun createFromParcel(parcel: Parcel): TemporaryClosing {
            return TemporaryClosing(parcel)
        }

        override fun newArray(size: Int): Array<TemporaryClosing?> {
            return arrayOfNulls(size)
        }
    }

}
