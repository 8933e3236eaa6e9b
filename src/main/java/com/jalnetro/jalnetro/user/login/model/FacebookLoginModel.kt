/*
 * Holds a Facebook login request that Gson serializes under the SerializedName keys and that can
 * be sent through a Parcel. The Parcel constructor reads idToken, externalProvider and familyId in
 * the same order writeToParcel writes them. CREATOR rebuilds instances from that layout.
 */
package com.jalnetro.jalnetro.user.login.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class FacebookLoginModel() : Parcelable {

    @SerializedName("IdToken")
    var idToken : String? = null
    @SerializedName("ExternalProvider")
    var externalProvider : String = "Facebook"
    @SerializedName("FamilyId")
    var familyId : Int = 0

    /**
     * Reads a string, a string, then an int, in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this() {
        idToken = parcel.readString()
        externalProvider = parcel.readString()
        familyId = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(idToken)
        parcel.writeString(externalProvider)
        parcel.writeInt(familyId)
    }

    override fun describeContents(): Int {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FacebookLoginModel> {
        override fun createFromParcel(parcel: Parcel): FacebookLoginModel {
            return FacebookLoginModel(parcel)
        }

        override fun newArray(size: Int): Array<FacebookLoginModel?> {
            return arrayOfNulls(size)
        }
    }

}
