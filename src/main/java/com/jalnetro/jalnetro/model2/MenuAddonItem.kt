/*
 * Describes one selectable choice inside an addon group: its ids, active flag, order, base price,
 * five level prices, title and an isSelected flag. Gson fills the annotated fields from JSON,
 * while isSelected has no SerializedName. The Parcel constructor and writeToParcel keep all twelve
 * fields in one fixed order, so the selection state is carried along when an item is passed
 * between components.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MenuAddonItem private constructor(
    @SerializedName("restaurantMenuAddonItemId") var restaurantMenuAddonItemId: Int,
    @SerializedName("isActive") var isActive: Boolean,
    @SerializedName("orderBy") var orderBy: Int?,
    @SerializedName("price") var price: Double?,
    @SerializedName("priceLevel1") var priceLevel1: Double?,
    @SerializedName("priceLevel2") var priceLevel2: Double?,
    @SerializedName("priceLevel3") var priceLevel3: Double?,
    @SerializedName("priceLevel4") var priceLevel4: Double?,
    @SerializedName("priceLevel5") var priceLevel5: Double?,
    @SerializedName("restaurantMenuCategoryAddonId") val restaurantMenuCategoryAddonId: Int,
    @SerializedName("title") val title: String?,
    var isSelected: Boolean
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes. The two non-null ids use readInt, and the nullable
     * Int and the six Doubles use readValue so that null is kept. The Booleans come from single
     * bytes, where nonzero means true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readInt(),
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    ) {
    }

    /**
     * Any write that is changed, added or reordered here needs the same change in the Parcel
     * constructor, or every later field is read from the wrong bytes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(restaurantMenuAddonItemId)
        parcel.writeByte(if (isActive) 1 else 0)
        parcel.writeValue(orderBy)
        parcel.writeValue(price)
        parcel.writeValue(priceLevel1)
        parcel.writeValue(priceLevel2)
        parcel.writeValue(priceLevel3)
        parcel.writeValue(priceLevel4)
        parcel.writeValue(priceLevel5)
        parcel.writeInt(restaurantMenuCategoryAddonId)
        parcel.writeString(title)
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MenuAddonItem> {
        override fun createFromParcel(parcel: Parcel): MenuAddonItem {
            return MenuAddonItem(parcel)
        }

        override fun newArray(size: Int): Array<MenuAddonItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * price is not compared, so two items that differ only in base price are equal. The other
     * eleven fields must all match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MenuAddonItem

        if (restaurantMenuAddonItemId != other.restaurantMenuAddonItemId) return false
        if (isActive != other.isActive) return false
        if (orderBy != other.orderBy) return false
        if (priceLevel1 != other.priceLevel1) return false
        if (priceLevel2 != other.priceLevel2) return false
        if (priceLevel3 != other.priceLevel3) return false
        if (priceLevel4 != other.priceLevel4) return false
        if (priceLevel5 != other.priceLevel5) return false
        if (restaurantMenuCategoryAddonId != other.restaurantMenuCategoryAddonId) return false
        if (isSelected != other.isSelected) return false
        if (title != other.title) return false

        return true
    }

    /**
     * Uses the same eleven fields as equals and leaves out price, so equal items get equal hashes.
     * A Double uses its boxed hashCode and a null field adds 0. Starting from the id itself, an
     * item with id 5 and isActive true reaches 31 * 5 + 1231 = 1386 after two steps.
     */
    override fun hashCode(): Int {
        var result = restaurantMenuAddonItemId
        result = 31 * result + isActive.hashCode()
        result = 31 * result + (orderBy ?: 0)
        result = 31 * result + (priceLevel1?.hashCode() ?: 0)
        result = 31 * result + (priceLevel2?.hashCode() ?: 0)
        result = 31 * result + (priceLevel3?.hashCode() ?: 0)
        result = 31 * result + (priceLevel4?.hashCode() ?: 0)
        result = 31 * result + (priceLevel5?.hashCode() ?: 0)
        result = 31 * result + restaurantMenuCategoryAddonId
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + isSelected.hashCode()
        return result
    }
}
