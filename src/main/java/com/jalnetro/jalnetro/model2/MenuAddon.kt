/*
 * Describes one addon group of a menu item as Gson maps it from JSON: its selection flags,
 * ordering, ids, title and list of MenuAddonItem choices. writeToParcel writes the eight fields in
 * a fixed order, and the Parcel constructor reads them back in that same order, handing the item
 * list to MenuAddonItem.CREATOR. equals and hashCode cover the same eight fields, so two groups
 * match only when every field matches, including each item in the list.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MenuAddon private constructor(
    @SerializedName("isPriceLevelOne") var isPriceLevelOne: Boolean = false,
    @SerializedName("isSelectOne") val isSelectOne: Boolean = false,
    @SerializedName("orderBy") val orderBy: Int? = null,
    @SerializedName(value = "restaurantMenuAddonItems") var addonItems: List<MenuAddonItem>? = null,
    @SerializedName(value = "restaurantMenuCategoryAddonId") val categoryAddonId: Int? = null,
    @SerializedName(value = "restaurantMenuCategoryId") private val categoryId: Int = 0,
    @SerializedName(value = "restaurantMenuItemId") private val menuItemId: Int? = null,
    @SerializedName(value = "title") val title: String? = null
) : Parcelable {

    /**
     * The argument order mirrors writeToParcel. categoryId is non-null and uses a plain int, while
     * the nullable Ints go through readValue so that null survives the trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.createTypedArrayList(MenuAddonItem.CREATOR),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readInt(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isPriceLevelOne) 1 else 0)
        parcel.writeByte(if (isSelectOne) 1 else 0)
        parcel.writeValue(orderBy)
        // A null list is written as a count of -1, and createTypedArrayList turns that back into
        // null rather than an empty list.
        parcel.writeTypedList(addonItems)
        parcel.writeValue(categoryAddonId)
        parcel.writeInt(categoryId)
        parcel.writeValue(menuItemId)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MenuAddon> {
        override fun createFromParcel(parcel: Parcel): MenuAddon {
            return MenuAddon(parcel)
        }

        override fun newArray(size: Int): Array<MenuAddon?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MenuAddon

        if (isPriceLevelOne != other.isPriceLevelOne) return false
        if (isSelectOne != other.isSelectOne) return false
        if (orderBy != other.orderBy) return false
        if (addonItems != other.addonItems) return false
        if (categoryAddonId != other.categoryAddonId) return false
        if (categoryId != other.categoryId) return false
        if (menuItemId != other.menuItemId) return false
        if (title != other.title) return false

        return true
    }

    /**
     * Combines the fields with the factor 31, using a nullable Int's own value or 0. For example,
     * two false flags give 1237, then 31 * 1237 + 1237 = 39584 before orderBy is added.
     */
    override fun hashCode(): Int {
        var result = isPriceLevelOne.hashCode()
        result = 31 * result + isSelectOne.hashCode()
        result = 31 * result + (orderBy ?: 0)
        result = 31 * result + (addonItems?.hashCode() ?: 0)
        result = 31 * result + (categoryAddonId ?: 0)
        result = 31 * result + categoryId
        result = 31 * result + (menuItemId ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        return result
    }

}
