/*
 * Holds an email login request that Gson serializes under the SerializedName keys and that can be
 * sent through a Parcel. writeToParcel and the Parcel constructor both use the order email,
 * password, familyId. CREATOR rebuilds instances through that constructor.
 */
package com.jalnetro.jalnetro.user.login.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class LoginModel() : Parcelable {

    @SerializedName("Email")
    var email : String? = null
    @SerializedName("Password")
    var password : String? = null
    @SerializedName("FamilyId")
    var familyId : Int = 0

    constructor(parcel: Parcel) : this() {
        email = parcel.readString()
        password = parcel.readString()
        familyId = parcel.readInt()
    }

    /**
     * Any field that is added must be written here and read in the constructor in the same
     * position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(password)
        parcel.writeInt(familyId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoginModel> {
        override fun createFromParcel(parcel: Parcel): LoginModel {
            return LoginModel(parcel)
        }

        override fun newArray(size: Int): Array<LoginModel?> {
            return arrayOfNulls(size)
        }
    }

}
