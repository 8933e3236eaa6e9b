/*
 * Holds one password for a JSON request and carries it through a Parcel as a single string. Every
 * constructor runs the empty primary one first, so the field is null until one of them fills it.
 */
package com.jalnetro.jalnetro.request

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PasswordRequest() : Parcelable {

    @SerializedName("Password")
    private var password: String? = null

    /**
     * Reads back the one string writeToParcel wrote. A null written there comes back as null.
     */
    constructor(parcel: Parcel) : this() {
        password = parcel.readString()
    }

    constructor(password: String) : this() {
        this.password = password
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(password)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PasswordRequest> {
        override fun createFromParcel(parcel: Parcel): PasswordRequest {
            return PasswordRequest(parcel)
        }

        override fun newArray(size: Int): Array<PasswordRequest?> {
            return arrayOfNulls(size)
        }
    }

}
