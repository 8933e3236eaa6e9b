/*
 * Request body for email sign-up, serialized by Gson under the SerializedName keys and passed
 * between Android components as a Parcelable. The Parcel constructor reads the fields in the same
 * order that writeToParcel writes them, so any new field must take the same position in both.
 * Nullable Int and Boolean fields use writeValue and readValue so that a null survives the round
 * trip, while familyId is a plain Int that defaults to 0.
 */
package com.jalnetro.jalnetro.user.registration.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class CreateUserModel(): Parcelable {

    @SerializedName("Email")
    var email: String? = null

    @SerializedName("Password")
    var password: String? = null

    @SerializedName("FirstName")
    private var firstName: String? = null

    @SerializedName("Name")
    var name: String? = null

    @SerializedName("Phone")
    var phone: String? = null

    @SerializedName("CallingCode")
    private var callingCode: Int? = null

    @SerializedName("FamilyId")
    var familyId: Int = 0

    @SerializedName("OptIn")
    private var optIn: Boolean? = null

    constructor(parcel: Parcel) : this() {
        email = parcel.readString()
        password = parcel.readString()
        firstName = parcel.readString()
        name = parcel.readString()
        phone = parcel.readString()
        // readValue returns null when null was written, and the safe cast keeps that null instead
        // of throwing.
        callingCode = parcel.readValue(Int::class.javaPrimitiveType!!.classLoader) as? Int
        familyId = parcel.readInt()
        optIn = parcel.readValue(Boolean::class.javaPrimitiveType!!.classLoader) as? Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(password)
        parcel.writeString(firstName)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeValue(callingCode)
        parcel.writeInt(familyId)
        parcel.writeValue(optIn)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreateUserModel> {
        override fun createFromParcel(parcel: Parcel): CreateUserModel {
            return CreateUserModel(parcel)
        }

        override fun newArray(size: Int): Array<CreateUserModel?> {
            return arrayOfNulls(size)
        }
    }
}
