/*
 * Describes one order: total amount, completion and cancel flags, creation date, details, the
 * OrderHistory entry, OrderDates and RestaurantInfo. Gson maps these from JSON, and the object is
 * parcelled for passing between components. Nested objects go through the parcel as Parcelables,
 * booleans as single bytes, and the total as a typed value so that null survives. totalAmount and
 * localTimes are private and have no accessors here, so only Gson or the Parcel constructor sets
 * them.
 */
package com.jalnetro.jalnetro.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.jalnetro.jalnetro.model2.OrderDates
import com.jalnetro.jalnetro.model2.OrderHistory
import com.jalnetro.jalnetro.model2.RestaurantInfo

class OrderModel() : Parcelable {

    @SerializedName("totalAmount")
    private var totalAmount: Double? = 0.0

    /**
     * Both flags start as true, so if Gson builds the object through the no-argument constructor
     * and the key is missing, the flag stays true.
     */
    @SerializedName("isCompleted")
    var isCompleted = true

    @SerializedName("isCanceled")
    var isCanceled = true

    @SerializedName("creationDate")
    var creationDate: String? = null

    @SerializedName("details")
    var details: String? = null

    @SerializedName("order")
    var order: OrderHistory? = null

    @SerializedName("localTimes")
    private var localTimes: OrderDates? = null

    @SerializedName("restaurantInfo")
    var restaurantInfo: RestaurantInfo? = null

    /**
     * This read order must match writeToParcel exactly. isCompleted and isCanceled are each one
     * byte, so swapping their reads would silently exchange their values without any error.
     */
    constructor(parcel: Parcel) : this() {
        creationDate = parcel.readString()
        details = parcel.readString()
        totalAmount = parcel.readValue(Double::class.java.classLoader) as? Double
        order = parcel.readParcelable(OrderHistory::class.java.classLoader)
        isCompleted = parcel.readByte() != 0.toByte()
        isCanceled = parcel.readByte() != 0.toByte()
        localTimes = parcel.readParcelable(OrderDates::class.java.classLoader)
        restaurantInfo = parcel.readParcelable(RestaurantInfo::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(creationDate)
        parcel.writeString(details)
        parcel.writeValue(totalAmount)
        parcel.writeParcelable(order, flags)
        parcel.writeByte(if (isCompleted) 1 else 0)
        parcel.writeByte(if (isCanceled) 1 else 0)
        parcel.writeParcelable(localTimes, flags)
        parcel.writeParcelable(restaurantInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderModel> {
        override fun createFromParcel(parcel: Parcel): OrderModel {
            return OrderModel(parcel)
        }

        override fun newArray(size: Int): Array<OrderModel?> {
            return arrayOfNulls(size)
        }
    }

}
