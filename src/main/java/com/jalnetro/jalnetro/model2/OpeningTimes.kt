/*
 * Holds a restaurant's delivery and takeaway times, its next delivery and opening info and its
 * vacation data. Gson fills it from JSON, and it travels between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the same five fields in the same
 * order, and CREATOR is what the platform uses to rebuild an instance from a Parcel.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every field starts as null. A field that was null when written is null again after unparcelling.
 */
class OpeningTimes(): Parcelable {

    /**
     * Kept as a List and written with writeStringList. takeawayTimes is an Array and uses the
     * array form, so each needs its matching create call on the read side.
     */
    @SerializedName("deliveryTimeList")
    private var deliveryTimes: List<String>? = null

    @SerializedName("nextDeliveryTime")
    private var nextDeliveryTime: OpeningInfo? = null

    @SerializedName("nextOpeningTime")
    var nextOpeningTime: OpeningInfo? = null

    @SerializedName("takeawayTimeList")
    var takeawayTimes: Array<String>? = null

    @SerializedName("vacation")
    var vacation: RestaurantVacations? = null

    /**
     * Order must match writeToParcel. The given class loaders resolve the class name that
     * writeParcelable stored.
     */
    constructor(parcel: Parcel) : this() {
        // createStringArrayList pairs with writeStringList and gives back an ArrayList, or null
        // when null was written.
        deliveryTimes = parcel.createStringArrayList()
        nextDeliveryTime = parcel.readParcelable(OpeningInfo::class.java.classLoader)
        nextOpeningTime = parcel.readParcelable(OpeningInfo::class.java.classLoader)
        // createStringArray pairs with writeStringArray and gives null back for a null array.
        takeawayTimes = parcel.createStringArray()
        vacation = parcel.readParcelable(RestaurantVacations::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(deliveryTimes)
        // writeParcelable records the concrete class name before the data and writes a null marker
        // for a null field.
        parcel.writeParcelable(nextDeliveryTime, flags)
        parcel.writeParcelable(nextOpeningTime, flags)
        parcel.writeStringArray(takeawayTimes)
        parcel.writeParcelable(vacation, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Must be named CREATOR so the platform can find it when it rebuilds this class. newArray only
     * allocates a slot array filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<OpeningTimes> {
        override fun createFromParcel(parcel: Parcel): OpeningTimes {
            return OpeningTimes(parcel)
        }

        override fun newArray(size: Int): Array<OpeningTimes?> {
            return arrayOfNulls(size)
        }
    }
}
