/*
 * Describes a working time span from JSON as a start and end TimeOfDay plus the EndsAfterMidnight
 * flag, and parcels the three fields in that order.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class WorkInterval() : Parcelable {
    @SerializedName("EndsAfterMidnight")
    private var endsAfterMidnight: Boolean? = null

    @SerializedName("From")
    private var startTime: TimeOfDay? = null

    @SerializedName("To")
    private var endTime: TimeOfDay? = null

    /**
     * Reads the nullable flag first, then each TimeOfDay through its own CREATOR found via the
     * TimeOfDay class loader; a null time written by writeParcelable comes back as null.
     */
    constructor(parcel: Parcel) : this() {
        endsAfterMidnight = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        startTime = parcel.readParcelable(TimeOfDay::class.java.classLoader)
        endTime = parcel.readParcelable(TimeOfDay::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(endsAfterMidnight)
        parcel.writeParcelable(startTime, flags)
        parcel.writeParcelable(endTime, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WorkInterval> {
        override fun createFromParcel(parcel: Parcel): WorkInterval {
            return WorkInterval(parcel)
        }

        override fun newArray(size: Int): Array<WorkInterval?> {
            return arrayOfNulls(size)
        }
    }
}
