/*
 * Carries whether an update is needed or forced, and a link string. Gson fills these from JSON,
 * and the object is passed as a Parcelable.
 */
package com.jalnetro.jalnetro.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class AppUpdateInfo() : Parcelable {

    @SerializedName("needUpdate")
    var needUpdate: Boolean = false

    @SerializedName("forceUpdate")
    var forceUpdate: Boolean = false

    @SerializedName("appLink")
    var appLink: String? = null

    /**
     * Each boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
     * back as true. The read order must match writeToParcel: needUpdate, forceUpdate, appLink.
     */
    constructor(parcel: Parcel) : this() {
        needUpdate = parcel.readByte() != 0.toByte()
        forceUpdate = parcel.readByte() != 0.toByte()
        appLink = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (needUpdate) 1 else 0)
        parcel.writeByte(if (forceUpdate) 1 else 0)
        parcel.writeString(appLink)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppUpdateInfo> {
        override fun createFromParcel(parcel: Parcel): AppUpdateInfo {
            return AppUpdateInfo(parcel)
        }

        override fun newArray(size: Int): Array<AppUpdateInfo?> {
            return arrayOfNulls(size)
        }
    }

}
