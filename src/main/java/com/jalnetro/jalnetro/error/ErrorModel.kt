/*
 * Holds the code, title, description and retry flag that an error screen displays, and makes them
 * Parcelable. Equality and hashing cover all four fields. Parcel support has three pieces: the
 * Parcel constructor, writeToParcel and CREATOR. writeToParcel writes the fields in a fixed order
 * and the Parcel constructor reads them back in that same order. CREATOR is the factory Android
 * calls to rebuild an instance from a Parcel.
 */
package com.jalnetro.jalnetro.error

import android.os.Parcel
import android.os.Parcelable

/**
 * Contains all data that need to be displayed on Error Screen
 */
class ErrorModel(
        val errorCode: Int = 0,
        val errorTitle: String? = null,
        val errorDescription: String? = null,
        val isRetryEnabled: Boolean? = true
): Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ErrorModel) return false

        if (errorCode != other.errorCode) return false
        if (errorTitle != other.errorTitle) return false
        if (errorDescription != other.errorDescription) return false
        if (isRetryEnabled != other.isRetryEnabled) return false

        return true
    }

    override fun hashCode(): Int {
        var result = errorCode.hashCode()
        result = 31 * result + (errorTitle.hashCode())
        result = 31 * result + (errorDescription?.hashCode() ?: 0)
        result = 31 * result + isRetryEnabled.hashCode()
        return result
    }

    override fun toString(): String {
        return "ErrorModel(errorCode=$errorCode, errorTitle=$errorTitle, errorDescription=$errorDescription, isRetryEnabled=$isRetryEnabled)"
    }

    ////////////
    // PARCEL //
    ////////////

    constructor(parcel: Parcel): this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    )

    /**
     * The order int, string, string, value must match the Parcel constructor exactly. Swapping two
     * writes would silently put the title into the description on read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(errorCode)
        parcel.writeString(errorTitle)
        parcel.writeString(errorDescription)
        // writeValue records the value's type along with it, so a null isRetryEnabled comes back
        // as null rather than false.
        parcel.writeValue(isRetryEnabled)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ErrorModel> {
        override fun createFromParcel(parcel: Parcel): ErrorModel {
            return ErrorModel(parcel)
        }

        override fun newArray(size: Int): Array<ErrorModel?> {
            return arrayOfNulls(size)
        }
    }
}
