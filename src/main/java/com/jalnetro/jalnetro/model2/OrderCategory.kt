/*
 * Groups cart items under a category id and title. Gson parses it, and it travels as a Parcelable.
 * The Parcel constructor reads the id, the two item lists and the title in exactly the order
 * writeToParcel writes them, and rebuilds each list element through CartItem.CREATOR.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Holds two CartItem lists under the JSON keys "items" and "restaurantMenuItems". Both start
 * empty.
 */
class OrderCategory() : Parcelable {

    @SerializedName("id")
    var categoryId: Int = 0

    @SerializedName("items")
    var items: List<CartItem> = emptyList()

    @SerializedName("restaurantMenuItems")
    var restaurantMenuItems: List<CartItem> = emptyList()

    /**
     * Starts as an empty string, but can become null through an explicit JSON null or a null read
     * back by readString.
     */
    @SerializedName("title")
    private var title: String? = ""

    /**
     * Lists are read in the order they are written. Each needs CartItem.CREATOR because
     * writeTypedList stores no class name.
     */
    constructor(parcel: Parcel) : this() {
        categoryId = parcel.readInt()
        // items is non-null, so writeTypedList never writes a null list for it. The ArrayList that
        // comes back therefore fits the MutableList cast.
        items = parcel.createTypedArrayList(CartItem.CREATOR) as MutableList<CartItem>
        restaurantMenuItems = parcel.createTypedArrayList(CartItem.CREATOR) as MutableList<CartItem>
        title = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(categoryId)
        parcel.writeTypedList(items)
        parcel.writeTypedList(restaurantMenuItems)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderCategory> {
        override fun createFromParcel(parcel: Parcel): OrderCategory {
            return OrderCategory(parcel)
        }

        override fun newArray(size: Int): Array<OrderCategory?> {
            return arrayOfNulls(size)
        }
    }
}
