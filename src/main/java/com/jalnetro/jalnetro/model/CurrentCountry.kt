/*
 * Data class for a calling code, country code and title, filled by Gson through the serialized
 * names or rebuilt from a Parcel. The primary constructor is private, so other code creates
 * instances through the no-argument constructor, which sets all three to empty strings, or through
 * CREATOR. As a data class, its equals, hashCode and toString are generated from these three
 * fields.
 */
package com.jalnetro.jalnetro.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CurrentCountry private constructor(@SerializedName("callingCode")
                                              var callingCode: String?,
                                              @SerializedName("countryCode")
                                              private var countryCode: String?,
                                              @SerializedName("title")
                                              private var title: String?) : Parcelable {

    constructor() : this("", "", "")

    /**
     * Reads the three strings in the order writeToParcel writes them: callingCode, countryCode,
     * title.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(callingCode)
        parcel.writeString(countryCode)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CurrentCountry> {
        override fun createFromParcel(parcel: Parcel): CurrentCountry {
            return CurrentCountry(parcel)
        }

        override fun newArray(size: Int): Array<CurrentCountry?> {
            return arrayOfNulls(size)
        }
    }

}
