/*
 * Holds a user's account data read from JSON through the Gson SerializedName keys, and carries it
 * between Android components as a Parcelable. The Parcel constructor must read fields in exactly
 * the order writeToParcel writes them, so the two change together.
 */
package com.jalnetro.jalnetro.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.jalnetro.jalnetro.model2.CommunicationPreferences

/**
 * Class responsible for storing user information
 */
class UserAccount() : Parcelable {

    @SerializedName("Token")
    var token = ""

    @SerializedName("name")
    var name = ""

    @SerializedName("email")
    var email = ""

    @SerializedName("phone")
    var phone = ""

    /**
     * Nullable, so it is parcelled with writeValue, which writes a type tag before the value and
     * lets null survive the round trip.
     */
    @SerializedName("callingCode")
    var callingCode: Int? = null

    @SerializedName("result")
    var result = false

    @SerializedName("optInOptions")
    var optInOptions: CommunicationPreferences? = null

    @SerializedName("hasLocalAccount")
    var hasLocalAccount = false

    @SerializedName("isSocialLogin")
    var isSocialLogin = false

    /**
     * Has no SerializedName, so Gson matches it by the field name itself.
     */
    var message: String? = null

    constructor(parcel: Parcel) : this() {
        // Read order mirrors writeToParcel, not declaration order: phone comes after callingCode.
        token = parcel.readString()
        name = parcel.readString()
        email = parcel.readString()
        callingCode = parcel.readValue(Int::class.java.classLoader) as? Int
        phone = parcel.readString()
        // Booleans travel as one byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        result = parcel.readByte() != 0.toByte()
        optInOptions = parcel.readParcelable(CommunicationPreferences::class.java.classLoader)
        hasLocalAccount = parcel.readByte() != 0.toByte()
        isSocialLogin = parcel.readByte() != 0.toByte()
        message = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeValue(callingCode)
        parcel.writeString(phone)
        parcel.writeByte(if (result) 1 else 0)
        // Writes the nested preferences with their class name, or a null marker when optInOptions
        // is null, so readParcelable can restore either case.
        parcel.writeParcelable(optInOptions, flags)
        parcel.writeByte(if (hasLocalAccount) 1 else 0)
        parcel.writeByte(if (isSocialLogin) 1 else 0)
        parcel.writeString(message)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserAccount> {
        override fun createFromParcel(parcel: Parcel): UserAccount {
            return UserAccount(parcel)
        }

        override fun newArray(size: Int): Array<UserAccount?> {
            return arrayOfNulls(size)
        }
    }
}
