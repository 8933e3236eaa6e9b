/*
 * Gson keys name the fields of a social sign-up body, which defaults to the Facebook provider with
 * opt-in set to true. The class round-trips through a Parcel, reading fields in the same order it
 * writes them.
 */
package com.jalnetro.jalnetro.user.registration.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * request model for facebook credentials
 */
class FacebookRegistrationModel(): Parcelable {

    @SerializedName("IdToken")
    var idToken: String? = null

    @SerializedName("ExternalProvider")
    var externalProvider: String = "Facebook"

    @SerializedName("FamilyId")
    var familyId: Int = 0

    @SerializedName("OptIn")
    var optIn: Boolean = true

    constructor(parcel: Parcel) : this() {
        idToken = parcel.readString()
        // The !! throws if a null provider is read, but writeToParcel writes this non-null field,
        // so a parcel made by this class always holds a string here.
        externalProvider = parcel.readString()!!
        familyId = parcel.readInt()
        // optIn is stored as a single byte, 1 for true and 0 for false, so any non-zero byte reads
        // back as true.
        optIn = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(idToken)
        parcel.writeString(externalProvider)
        parcel.writeInt(familyId)
        parcel.writeByte(if (optIn) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FacebookRegistrationModel> {
        override fun createFromParcel(parcel: Parcel): FacebookRegistrationModel {
            return FacebookRegistrationModel(parcel)
        }

        override fun newArray(size: Int): Array<FacebookRegistrationModel?> {
            return arrayOfNulls(size)
        }
    }
}
