/*
 * Wraps one nullable device token as a UserUpdateModel, sent by Gson under androidDeviceToken and
 * carried through a Parcel as a single string.
 */
package com.jalnetro.jalnetro.request

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.jalnetro.jalnetro.api.request.UserUpdateModel

class DeviceTokenRequest : UserUpdateModel, Parcelable {

    @SerializedName("androidDeviceToken")
    private var androidDeviceToken: String? = null

    /**
     * Private no-arg constructor that delegates with a null token, giving Gson a constructor to
     * build the object before it sets the field.
     */
    private constructor() : this(null)

    constructor(androidDeviceToken: String?) {
        this.androidDeviceToken = androidDeviceToken
    }

    /**
     * readString gives back null when a null token was written, so an absent token stays absent.
     */
    constructor(parcel: Parcel) : this(parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(androidDeviceToken)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeviceTokenRequest> {
        override fun createFromParcel(parcel: Parcel): DeviceTokenRequest {
            return DeviceTokenRequest(parcel)
        }

        override fun newArray(size: Int): Array<DeviceTokenRequest?> {
            return arrayOfNulls(size)
        }
    }

}
