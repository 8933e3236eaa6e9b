/*
 * Bundles an email, family id and reset mode for a JSON request and round-trips all three through
 * a Parcel in the order email, familyId, resetMode.
 */
package com.jalnetro.jalnetro.request

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ResetRequest() : Parcelable {

    @SerializedName("Email")
    private var email: String? = null

    @SerializedName("FamilyId")
    private var familyId: Int = 0

    /**
     * Only the Parcel constructor assigns this. The email/familyId constructor leaves it at 0, and
     * that is the value sent.
     */
    @SerializedName("ResetMode")
    private var resetMode: Int = 0

    /**
     * Follows writeToParcel's order exactly; a new field must take the same position in both
     * methods.
     */
    constructor(parcel: Parcel) : this() {
        email = parcel.readString()
        familyId = parcel.readInt()
        resetMode = parcel.readInt()
    }

    constructor(email:String?, familyId: Int): this(){
        this.email = email
        this.familyId = familyId
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeInt(familyId)
        parcel.writeInt(resetMode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ResetRequest> {
        override fun createFromParcel(parcel: Parcel): ResetRequest {
            return ResetRequest(parcel)
        }

        override fun newArray(size: Int): Array<ResetRequest?> {
            return arrayOfNulls(size)
        }
    }
}
