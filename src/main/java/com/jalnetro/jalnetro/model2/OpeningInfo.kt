/*
 * Holds a day's opening state from JSON, including ordering flags, hour strings and the nested
 * OrderTime and WorkInterval objects, and parcels all eleven fields. Four of the five flags are
 * nullable Booleans, so an absent value stays apart from false through both Gson and the Parcel.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class OpeningInfo() : Parcelable {
    /**
     * Nullable, so it is parcelled with writeValue, which writes a type tag before the value or a
     * null tag; readValue then returns null, true or false.
     */
    @SerializedName("canOrder")
    private var canOrder: Boolean? = null

    @SerializedName("dayOfWeek")
    var dayOfWeek: Int? = null

    @SerializedName("isClosed")
    private var isClosed: Boolean? = null

    @SerializedName("isCurrentDay")
    private var isCurrentDay: Boolean? = null

    @SerializedName("isOutsideOperatingHours")
    private var isOutsideOperatingHours: Boolean? = null

    /**
     * Unlike the other flags this one is non-null and parcelled as one byte, so a missing JSON key
     * leaves it false.
     */
    @SerializedName("isPreOrder")
    var isPreOrder = false

    @SerializedName("openHourFrom")
    var openHourFrom: String? = null

    @SerializedName("openHourTo")
    var openHourTo: String? = null

    @SerializedName("openingState")
    var openingState: String? = null

    @SerializedName("operatingTime")
    private var operatingTime: OrderTime? = null

    @SerializedName("workInterval")
    private var workInterval: WorkInterval? = null

    /**
     * The reads must match writeToParcel call for call, including the mix of writeValue,
     * writeByte, writeString and writeParcelable.
     */
    constructor(parcel: Parcel) : this() {
        canOrder = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        dayOfWeek = parcel.readValue(Int::class.java.classLoader) as? Int
        isClosed = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isCurrentDay = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isOutsideOperatingHours = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isPreOrder = parcel.readByte() != 0.toByte()
        openHourFrom = parcel.readString()
        openHourTo = parcel.readString()
        openingState = parcel.readString()
        // readParcelable uses the given class loader to find each nested class's CREATOR, and a
        // null written by writeParcelable reads back as null.
        operatingTime = parcel.readParcelable(OrderTime::class.java.classLoader)
        workInterval = parcel.readParcelable(WorkInterval::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(canOrder)
        parcel.writeValue(dayOfWeek)
        parcel.writeValue(isClosed)
        parcel.writeValue(isCurrentDay)
        parcel.writeValue(isOutsideOperatingHours)
        parcel.writeByte(if (isPreOrder) 1 else 0)
        parcel.writeString(openHourFrom)
        parcel.writeString(openHourTo)
        parcel.writeString(openingState)
        parcel.writeParcelable(operatingTime, flags)
        parcel.writeParcelable(workInterval, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OpeningInfo> {
        override fun createFromParcel(parcel: Parcel): OpeningInfo {
            return OpeningInfo(parcel)
        }

        override fun newArray(size: Int): Array<OpeningInfo?> {
            return arrayOfNulls(size)
        }
    }
}
