/*
 * Pairs a family id with a nullable device token. Gson uses the given key names for JSON, and the
 * object can pass between Android components as a Parcelable, one Int then one String.
 */
package com.jalnetro.jalnetro.request

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class DeviceRegistration(
    @SerializedName("FamilyId")
    private val familyId: Int,

    @SerializedName("DeviceToken")
    private val deviceToken: String?
) : Parcelable {
    /**
     * Reads the Int before the String, the order writeToParcel writes them in. Swapping either
     * side misreads every field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(familyId)
        parcel.writeString(deviceToken)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeviceRegistration> {
        override fun createFromParcel(parcel: Parcel): DeviceRegistration {
            return DeviceRegistration(parcel)
        }

        override fun newArray(size: Int): Array<DeviceRegistration?> {
            return arrayOfNulls(size)
        }
    }


}
