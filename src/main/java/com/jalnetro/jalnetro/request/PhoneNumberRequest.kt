/*
 * Sends a calling code and phone number as a UserUpdateModel under CallingCode and Phone, and
 * carries both through a Parcel. The parcel layout puts the phone string first and the code
 * second, the reverse of the constructor's argument order.
 */
package com.jalnetro.jalnetro.request

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.jalnetro.jalnetro.api.request.UserUpdateModel

class PhoneNumberRequest() : UserUpdateModel(), Parcelable {

    /**
     * Stays 0 when built through the no-arg constructor alone. writeInt always stores a plain Int
     * here.
     */
    @SerializedName("CallingCode")
    private var callingCode: Int = 0

    @SerializedName("Phone")
    private var phone: String? = null

    constructor(callingCode: Int, phone: String?) : this() {
        this.callingCode = callingCode
        this.phone = phone
    }

    /**
     * Must read the string before the int, matching writeToParcel; reading the int first would
     * misread both.
     */
    constructor(parcel: Parcel) : this() {
        phone = parcel.readString()
        callingCode = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(phone)
        parcel.writeInt(callingCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PhoneNumberRequest> {
        override fun createFromParcel(parcel: Parcel): PhoneNumberRequest {
            return PhoneNumberRequest(parcel)
        }

        override fun newArray(size: Int): Array<PhoneNumberRequest?> {
            return arrayOfNulls(size)
        }
    }
}
