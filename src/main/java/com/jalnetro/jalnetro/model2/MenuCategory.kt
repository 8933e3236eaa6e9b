/*
 * Describes one menu category from JSON: its items, add-ons, active period, discount, ordering,
 * ids and image paths, and parcels it for passing between Android components. Only the scalar and
 * string fields go through the Parcel; the two lists do not.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class MenuCategory() : Parcelable {
    /**
     * Filled by Gson, but writeToParcel skips it, so a category rebuilt from a Parcel has null
     * here and in menuAddons.
     */
    @SerializedName("restaurantMenuItems")
    var menuItems: ArrayList<RestaurantMenuItem>? = null

    @SerializedName("restaurantMenuAddons")
    var menuAddons: ArrayList<MenuAddon>? = null

    @SerializedName("activeFrom")
    var activeFrom: String? = null

    @SerializedName("activeTo")
    var activeTo: String? = null

    @SerializedName("discount")
    var discount = 0

    @SerializedName("itemRootPath")
    var itemRootPath: String? = null

    @SerializedName("orderBy")
    var orderBy = 0

    /**
     * Private, but written and read in the Parcel like the public categoryId, so it survives the
     * round trip.
     */
    @SerializedName("restaurantId")
    private var restaurantId = 0

    @SerializedName("restaurantMenuCategoryId")
    var categoryId = 0

    @SerializedName("thumbnailsRootPath")
    var thumbnailsRootPath: String? = null

    @SerializedName("title")
    var title: String? = null

    /**
     * Reads in the same order writeToParcel writes; strings and ints interleave, so adding a field
     * on one side only shifts every later value into the wrong property.
     */
    constructor(parcel: Parcel) : this() {
        activeFrom = parcel.readString()
        activeTo = parcel.readString()
        discount = parcel.readInt()
        itemRootPath = parcel.readString()
        orderBy = parcel.readInt()
        restaurantId = parcel.readInt()
        categoryId = parcel.readInt()
        thumbnailsRootPath = parcel.readString()
        title = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(activeFrom)
        parcel.writeString(activeTo)
        parcel.writeInt(discount)
        parcel.writeString(itemRootPath)
        parcel.writeInt(orderBy)
        parcel.writeInt(restaurantId)
        parcel.writeInt(categoryId)
        parcel.writeString(thumbnailsRootPath)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MenuCategory> {
        override fun createFromParcel(parcel: Parcel): MenuCategory {
            return MenuCategory(parcel)
        }

        override fun newArray(size: Int): Array<MenuCategory?> {
            return arrayOfNulls(size)
        }
    }
}
