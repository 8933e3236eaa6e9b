/*
 * Pairs a CurrentCountry with a CallingCodes object, both filled by Gson, and parcels them as
 * nested Parcelables. Both fields start as empty instances rather than null.
 */
package com.jalnetro.jalnetro.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.jalnetro.jalnetro.model2.CallingCodes

class CountryInfo(): Parcelable {

    @SerializedName("currentCountry")
    var currentCountry: CurrentCountry? = CurrentCountry()

    @SerializedName("callingCodes")
    var callingCodes: CallingCodes? = CallingCodes()

    /**
     * Each nested object is read with its own class's loader, in the order writeToParcel writes
     * them. A field written as null reads back as null and replaces the empty default.
     */
    constructor(parcel: Parcel) : this() {
        currentCountry = parcel.readParcelable(CurrentCountry::class.java.classLoader)
        callingCodes = parcel.readParcelable(CallingCodes::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(currentCountry, flags)
        parcel.writeParcelable(callingCodes, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CountryInfo> {
        override fun createFromParcel(parcel: Parcel): CountryInfo {
            return CountryInfo(parcel)
        }

        override fun newArray(size: Int): Array<CountryInfo?> {
            return arrayOfNulls(size)
        }
    }

}
