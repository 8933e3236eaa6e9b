/*
 * Wraps a single nullable result flag taken from the JSON key "result" and carried as a
 * Parcelable.
 */
package com.jalnetro.jalnetro.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class BooleanResult() : Parcelable {

    @SerializedName("result")
    var result: Boolean? = null

    /**
     * writeValue and readValue keep null apart from false, so a missing result is still null after
     * a parcel round trip.
     */
    constructor(parcel: Parcel) : this() {
        result = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(result)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BooleanResult> {
        override fun createFromParcel(parcel: Parcel): BooleanResult {
            return BooleanResult(parcel)
        }

        override fun newArray(size: Int): Array<BooleanResult?> {
            return arrayOfNulls(size)
        }
    }

}
