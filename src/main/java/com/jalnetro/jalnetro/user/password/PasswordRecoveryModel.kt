/*
 * Carries a password reset request that Gson serializes under the SerializedName keys and that can
 * travel in a Parcel. Besides the email and family id, it holds the new password, a copy to verify
 * it, a confirmation token and a reset mode. The two ints default to zero and the strings default
 * to null. CREATOR rebuilds instances through the Parcel constructor.
 */
package com.jalnetro.jalnetro.user.password

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PasswordRecoveryModel() : Parcelable {

    @SerializedName("Email")
    var email : String? = null
    @SerializedName("NewPassword")
    var newPassword : String? = null
    @SerializedName("VerifyPassword")
    var verifyPassword : String? = null
    @SerializedName("FamilyId")
    var familyId : Int = 0
    @SerializedName("ConfirmationToken")
    var confirmationToken : String? = null
    @SerializedName("ResetMode")
    var resetMode : Int = 0

    /**
     * Fields are read as three strings, an int, a string, then an int, in exactly the order
     * writeToParcel writes them. Any change must be made on both sides.
     */
    constructor(parcel: Parcel) : this() {
        email = parcel.readString()
        newPassword = parcel.readString()
        verifyPassword = parcel.readString()
        familyId = parcel.readInt()
        confirmationToken = parcel.readString()
        resetMode = parcel.readInt()
    }

    /**
     * This write order is the layout the Parcel constructor reads back. A mismatch shifts every
     * later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(newPassword)
        parcel.writeString(verifyPassword)
        parcel.writeInt(familyId)
        parcel.writeString(confirmationToken)
        parcel.writeInt(resetMode)
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PasswordRecoveryModel> {
        override fun createFromParcel(parcel: Parcel): PasswordRecoveryModel {
            return PasswordRecoveryModel(parcel)
        }

        override fun newArray(size: Int): Array<PasswordRecoveryModel?> {
            return arrayOfNulls(size)
        }
    }

}
