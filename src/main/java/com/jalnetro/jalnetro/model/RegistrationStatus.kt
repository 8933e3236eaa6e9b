/*
 * Holds one flag that Gson reads from the JSON key spelled "alreadyRegistrered" and stores in
 * alreadyRegistered. The flag is parcelled as a single byte.
 */
package com.jalnetro.jalnetro.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class RegistrationStatus() : Parcelable {

    @SerializedName("alreadyRegistrered")
    var alreadyRegistered: Boolean = false

    constructor(parcel: Parcel) : this() {
        // writeToParcel writes 1 or 0, and any non-zero byte reads back as true.
        alreadyRegistered = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (alreadyRegistered) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RegistrationStatus> {
        override fun createFromParcel(parcel: Parcel): RegistrationStatus {
            return RegistrationStatus(parcel)
        }

        override fun newArray(size: Int): Array<RegistrationStatus?> {
            return arrayOfNulls(size)
        }
    }

}
