/*
 * Wraps a restaurant's current temporary closing and a list of closings. Gson reads it, and it is
 * passed on as a Parcelable whose read and write orders must match.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class RestaurantVacations() : Parcelable {
    @SerializedName("currentVacation")
    var currentVacation: TemporaryClosing? = null
    @SerializedName("vacations")
    private var vacations: List<TemporaryClosing>? = null

    constructor(parcel: Parcel) : this() {
        // The single closing goes through readParcelable with its class info. The list goes
        // through the TemporaryClosing creator without class info per item. A null value of either
        // kind comes back as null.
        currentVacation = parcel.readParcelable(TemporaryClosing::class.java.classLoader)
        vacations = parcel.createTypedArrayList(TemporaryClosing.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(currentVacation, flags)
        parcel.writeTypedList(vacations)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RestaurantVacations> {
        override fun createFromParcel(parcel: Parcel): RestaurantVacations {
            return RestaurantVacations(parcel)
        }

        override fun newArray(size: Int): Array<RestaurantVacations?> {
            return arrayOfNulls(size)
        }
    }

}
