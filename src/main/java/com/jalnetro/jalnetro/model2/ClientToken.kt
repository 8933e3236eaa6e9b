/*
 * Wraps one client token string from the JSON key "clientToken" and parcels it as that single
 * string.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ClientToken() : Parcelable {
    /**
     * Starts as an empty string rather than null and keeps that value until Gson or the Parcel
     * constructor replaces it.
     */
    @SerializedName("clientToken")
    var clientToken = ""

    constructor(parcel: Parcel) : this() {
        clientToken = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(clientToken)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ClientToken> {
        override fun createFromParcel(parcel: Parcel): ClientToken {
            return ClientToken(parcel)
        }

        override fun newArray(size: Int): Array<ClientToken?> {
            return arrayOfNulls(size)
        }
    }
}
