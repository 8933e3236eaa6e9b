/*
 * Holds a restaurant's contact details and its next opening info as Gson reads them, and carries
 * them through Android Parcels. Every field starts as null, and Gson sets only those present in
 * the JSON. writeToParcel and the Parcel constructor move the six fields in the same order.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class RestaurantInfo() : Parcelable {

    @SerializedName("name")
    var name: String? = null

    @SerializedName("address")
    var address: String? = null

    @SerializedName("phone")
    var phone: String? = null

    @SerializedName("supportNumber")
    var supportNumber: String? = null

    @SerializedName("country")
    var country: String? = null

    @SerializedName("nextOpeningTime")
    var nextOpeningTime: OpeningInfo? = null

    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        address = parcel.readString()
        phone = parcel.readString()
        supportNumber = parcel.readString()
        country = parcel.readString()
        // OpeningInfo travels as a nested parcelable loaded through its own class loader.
        // readParcelable returns null wherever a null was written.
        nextOpeningTime = parcel.readParcelable(OpeningInfo::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeString(phone)
        parcel.writeString(supportNumber)
        parcel.writeString(country)
        // flags is passed on, so the nested OpeningInfo is written with the same flags as this
        // object.
        parcel.writeParcelable(nextOpeningTime, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RestaurantInfo> {
        override fun createFromParcel(parcel: Parcel): RestaurantInfo {
            return RestaurantInfo(parcel)
        }

        override fun newArray(size: Int): Array<RestaurantInfo?> {
            return arrayOfNulls(size)
        }
    }
}
