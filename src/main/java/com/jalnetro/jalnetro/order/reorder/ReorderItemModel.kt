/*
 * Parcelable entry for the reorder history list, marked by type as either a restaurant header or
 * an order row. The String constructor fills only restaurantName and sets the header type. The
 * OrderHistory constructor fills only order and sets the order type. All three fields are
 * parcelled and compared.
 */
package com.jalnetro.jalnetro.order.reorder

import android.os.Parcel
import android.os.Parcelable
import com.jalnetro.jalnetro.model2.OrderHistory

/**
 * Item of the reorder history list.
 * There are two types of reorder items, one that holds a restaurant name header and
 * one that holds an order.
 */
class ReorderItemModel() : Parcelable {
    /**
     * The no-arg constructor leaves this as a header with no name or order.
     */
    var type: Int = TYPE_RESTAURANT_HEADER
    var restaurantName: String? = null
    var order: OrderHistory? = null

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other corrupts restored items.
     */
    constructor(parcel: Parcel) : this() {
        type = parcel.readInt()
        restaurantName = parcel.readString()
        order = parcel.readParcelable(OrderHistory::class.java.classLoader)
    }

    constructor(orderModel: OrderHistory) : this(){
        type = TYPE_ORDER_ITEM
        this.order = orderModel
    }

    constructor(restaurantName:String) : this(){
        type = TYPE_RESTAURANT_HEADER
        this.restaurantName = restaurantName
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeString(restaurantName)
        parcel.writeParcelable(order, flags)
    }

    /**
     * Two items are equal only if type, name and order all match, so two headers with the same
     * name are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ReorderItemModel

        if (type != other.type) return false
        if (restaurantName != other.restaurantName) return false
        if (order != other.order) return false

        return true
    }

    /**
     * Uses the same three fields as equals, with null counted as 0, so equal items always hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = type
        result = 31 * result + (restaurantName?.hashCode() ?: 0)
        result = 31 * result + (order?.hashCode() ?: 0)
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ReorderItemModel> {
            override fun createFromParcel(parcel: Parcel): ReorderItemModel {
                return ReorderItemModel(parcel)
            }

            override fun newArray(size: Int): Array<ReorderItemModel?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * These values are parcelled as ints, so changing them breaks reading back items written
         * with the old values.
         */
        const val TYPE_ORDER_ITEM = 2
        const val TYPE_RESTAURANT_HEADER = 1
    }
}
