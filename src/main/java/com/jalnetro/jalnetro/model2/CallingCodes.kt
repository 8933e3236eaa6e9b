/*
 * Holds one calling-code string per country key from JSON and parcels the four strings in DK, GB,
 * IE, DE order.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Class responsible for storing calling codes per country
 */
data class CallingCodes private constructor(
    @SerializedName("DK")
    var DK: String?,

    @SerializedName("GB")
    var GB: String?,

    @SerializedName("IE")
    var IE: String?,

    @SerializedName("DE")
    var DE: String?
) : Parcelable {
    /**
     * The only public way to build one outside parcelling, and all four codes start as empty
     * strings rather than null.
     */
    constructor() : this("", "", "", "")

    /**
     * Reads the strings in the order writeToParcel writes them; swapping two reads would give one
     * country another country's code.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(DK)
        parcel.writeString(GB)
        parcel.writeString(IE)
        parcel.writeString(DE)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CallingCodes> {
        override fun createFromParcel(parcel: Parcel): CallingCodes {
            return CallingCodes(parcel)
        }

        override fun newArray(size: Int): Array<CallingCodes?> {
            return arrayOfNulls(size)
        }
    }
}
