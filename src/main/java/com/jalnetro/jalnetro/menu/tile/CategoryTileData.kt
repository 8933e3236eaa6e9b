/*
 * A Parcelable holder of a category tile's name, id and featured flag. It is built either from a
 * CartItem row or read back from a Parcel. writeToParcel and the Parcel constructor must keep the
 * same field order (string, int, byte), or reads will shift.
 */
package com.jalnetro.jalnetro.menu.tile

import android.os.Parcel
import android.os.Parcelable
import com.jalnetro.jalnetro.menu.model.CartItem

class CategoryTileData() : Parcelable {
    @JvmField
    var categoryName: String? = null
    @JvmField
    var categoryId = 0
    @JvmField
    var featured = false

    constructor(parcel: Parcel) : this() {
        categoryName = parcel.readString()
        categoryId = parcel.readInt()
        // featured travels as a byte, written as 1 or 0, and any non-zero byte reads back as true.
        featured = parcel.readByte().toInt() != 0
    }

    constructor(restaurantMenuModel: CartItem) : this() {
        categoryName = restaurantMenuModel.category?.title
        // categoryId takes the category's sortOrder, which CategoryTiles sets to the row index,
        // and the !! throws when the category is missing. featured stays false on this path.
        categoryId = restaurantMenuModel.category?.sortOrder!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(categoryName)
        parcel.writeInt(categoryId)
        parcel.writeByte((if (featured) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryTileData> {
        override fun createFromParcel(parcel: Parcel): CategoryTileData {
            return CategoryTileData(parcel)
        }

        override fun newArray(size: Int): Array<CategoryTileData?> {
            return arrayOfNulls(size)
        }
    }
}
