/*
 * Holds the sms, marketingPush and email opt-in flags, which Gson maps from JSON and which pass
 * between Android components as a Parcelable.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class CommunicationPreferences() : Parcelable {

    @SerializedName("sms")
    var sms: Boolean = false

    @SerializedName("marketingPush")
    var marketingPush: Boolean = false

    @SerializedName("email")
    var email: Boolean = false

    /**
     * Sets all three flags directly, while the no-argument primary constructor leaves each of them
     * false.
     */
    constructor(sms: Boolean, marketingPush: Boolean, email: Boolean) : this() {
        this.sms = sms
        this.marketingPush = marketingPush
        this.email = email
    }

    /**
     * Each flag travels as one byte, so any nonzero byte reads back as true. The order sms,
     * marketingPush, email must match writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        sms = parcel.readByte() != 0.toByte()
        marketingPush = parcel.readByte() != 0.toByte()
        email = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (sms) 1 else 0)
        parcel.writeByte(if (marketingPush) 1 else 0)
        parcel.writeByte(if (email) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that Android finds it as the static field it uses to
     * rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<CommunicationPreferences> {
        override fun createFromParcel(parcel: Parcel): CommunicationPreferences {
            return CommunicationPreferences(parcel)
        }

        override fun newArray(size: Int): Array<CommunicationPreferences?> {
            return arrayOfNulls(size)
        }
    }
}
