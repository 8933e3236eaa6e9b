/*
 * Holds a single access code from the JSON key "Code" and passes it between Android components as
 * a Parcelable made of that one string.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class AccessCode() : Parcelable {
    @SerializedName("Code")
    var code: String? = null

    constructor(parcel: Parcel) : this() {
        code = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Kotlin emits the static CREATOR field that Android looks up when rebuilding
     * the object from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<AccessCode> {
        override fun createFromParcel(parcel: Parcel): AccessCode {
            return AccessCode(parcel)
        }

        override fun newArray(size: Int): Array<AccessCode?> {
            return arrayOfNulls(size)
        }
    }
}
