/*
 * Holds a response's error text, numeric error code and success flag. Gson fills them from the
 * keys given in @SerializedName, and the object moves between Android components as a Parcelable.
 * The Parcel constructor must read the fields in the same order writeToParcel writes them: error,
 * errorCode, result.
 */
package com.jalnetro.jalnetro.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ApiResult() : Parcelable {

    @SerializedName("error")
    var error: String? = ""

    @SerializedName("errorCode")
    private var errorCode: Int? = 0

    @SerializedName("result")
    var result: Boolean? = false

    constructor(parcel: Parcel) : this() {
        error = parcel.readString()
        // readValue returns null when null was written. The safe cast also gives null for any
        // value that is not an Int.
        errorCode = parcel.readValue(Int::class.java.classLoader) as? Int
        result = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(error)
        parcel.writeValue(errorCode)
        parcel.writeValue(result)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ApiResult> {
        override fun createFromParcel(parcel: Parcel): ApiResult {
            return ApiResult(parcel)
        }

        override fun newArray(size: Int): Array<ApiResult?> {
            return arrayOfNulls(size)
        }
    }

}
