/*
 * Holds the success flag and numeric error code of a server reply. Gson fills it from the keys
 * result and errorCode, and it is passed between Android components as a Parcelable.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ApiResult() : Parcelable {
     @SerializedName("result")
     var result: Boolean = true
     @SerializedName("errorCode")
     private var errorCode: Int = 0

    /**
     * Reads the fields in the same order that writeToParcel wrote them. The flag travels as one
     * byte, 1 for true and 0 for false.
     */
    constructor(parcel: Parcel) : this() {
        result = parcel.readByte() != 0.toByte()
        errorCode = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (result) 1 else 0)
        parcel.writeInt(errorCode)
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
