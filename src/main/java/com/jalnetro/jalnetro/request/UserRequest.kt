/*
 * Collects optional profile updates (name, calling code, phone and communication preferences) as a
 * UserUpdateModel. The String constructor fills only the name. The three-argument constructor
 * fills the phone details and preferences and leaves the name null. Every field can be null and
 * passes through a Parcel in the order name, callingCode, phone, optInOptions.
 */
package com.jalnetro.jalnetro.request

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.jalnetro.jalnetro.api.request.UserUpdateModel
import com.jalnetro.jalnetro.model2.CommunicationPreferences

class UserRequest() : UserUpdateModel(), Parcelable {

    @SerializedName("name")
    var name: String? = null

    /**
     * A nullable Int, so it goes through writeValue/readValue, which tag the value and carry null;
     * writeInt could not store null.
     */
    @SerializedName("callingCode")
    var callingCode: Int? = null

    @SerializedName("phone")
    var phone: String? = null

    @SerializedName("optInOptions")
    private var optInOptions: CommunicationPreferences? = null

    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        // The as? cast gives null when null was written, instead of throwing.
        callingCode = parcel.readValue(Int::class.java.classLoader) as? Int
        phone = parcel.readString()
        // readParcelable needs the CommunicationPreferences class loader to rebuild the
        // preferences. It returns null when writeParcelable was given null.
        optInOptions = parcel.readParcelable(CommunicationPreferences::class.java.classLoader)
    }

    constructor(name : String) : this() {
        this.name = name
    }

    constructor(callingCode: Int, phoneNumber: String, optIn: CommunicationPreferences) : this() {
        this.callingCode = callingCode
        this.phone = phoneNumber
        this.optInOptions = optIn
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeValue(callingCode)
        parcel.writeString(phone)
        parcel.writeParcelable(optInOptions, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserRequest> {
        override fun createFromParcel(parcel: Parcel): UserRequest {
            return UserRequest(parcel)
        }

        override fun newArray(size: Int): Array<UserRequest?> {
            return arrayOfNulls(size)
        }
    }



}
