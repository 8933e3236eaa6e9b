/*
 * Describes one ordered item: its add-ons, discount, id, price and quantity. It round-trips
 * through a Parcel field by field, and each OrderAddon is nested and rebuilt through its own
 * CREATOR.
 */
package com.jalnetro.jalnetro.request.order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class OrderItem() : Parcelable {

    /**
     * Defaults to an empty list. After a parcel round trip a null list stays null and a non-null
     * one comes back as an ArrayList.
     */
    @SerializedName("addons")
    var addons: List<OrderAddon>? = emptyList()

    @SerializedName("discount")
    var discount: Int? = 0

    @SerializedName("id")
    var itemId: Int? = 0

    @SerializedName("price")
    var price: Double? = 0.0

    @SerializedName("qty")
    var quantity: Int? = 0

    constructor(parcel: Parcel) : this() {
        // createTypedArrayList reads the count that writeTypedList wrote and rebuilds each addon
        // with OrderAddon.CREATOR. The list is read first because it is written first.
        addons = parcel.createTypedArrayList(OrderAddon.CREATOR)
        // Boxed numbers use readValue so nulls survive. For example, a null quantity comes back
        // null, while 0 comes back 0.
        discount = parcel.readValue(Int::class.java.classLoader) as? Int
        itemId = parcel.readValue(Int::class.java.classLoader) as? Int
        price = parcel.readValue(Double::class.java.classLoader) as? Double
        quantity = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(addons)
        parcel.writeValue(discount)
        parcel.writeValue(itemId)
        parcel.writeValue(price)
        parcel.writeValue(quantity)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderItem> {
        override fun createFromParcel(parcel: Parcel): OrderItem {
            return OrderItem(parcel)
        }

        override fun newArray(size: Int): Array<OrderItem?> {
            return arrayOfNulls(size)
        }
    }
}
