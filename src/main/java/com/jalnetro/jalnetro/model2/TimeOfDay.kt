/*
 * Holds an hour and minute pair read from the JSON keys "Hour" and "Minutes" and parcels both as
 * nullable values.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class TimeOfDay() : Parcelable {
    @SerializedName("Hour")
    private var hour: Int? = null

    @SerializedName("Minutes")
    private var minutes: Int? = null

    /**
     * readValue returns the boxed Integer or the null written by writeValue, and the safe cast
     * leaves the field null if anything else comes back.
     */
    constructor(parcel: Parcel) : this() {
        hour = parcel.readValue(Int::class.java.classLoader) as? Int
        minutes = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(hour)
        parcel.writeValue(minutes)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TimeOfDay> {
        override fun createFromParcel(parcel: Parcel): TimeOfDay {
            return TimeOfDay(parcel)
        }

        override fun newArray(size: Int): Array<TimeOfDay?> {
            return arrayOfNulls(size)
        }
    }
}
