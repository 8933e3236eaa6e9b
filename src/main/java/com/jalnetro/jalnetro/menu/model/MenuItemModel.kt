/*
 * Menu item that Gson reads and writes by the @SerializedName keys and that Android passes between
 * components as a Parcelable. It also holds basket state and two UI flags. equals and hashCode
 * cover the catalogue fields and selectedSizeName only. Two items differing only in basket count,
 * discountPrice, selectedSize, lastInCategory or the UI flags therefore compare equal. copy builds
 * a separate instance through Gson, and the parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
package com.jalnetro.jalnetro.menu.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.jalnetro.jalnetro.model2.MenuAddon

class MenuItemModel(@SerializedName(value = "menuItemId") var menuItemId: Int,
                    @SerializedName(value = "title") var title: String,
                    @SerializedName(value = "description") var description: String?,
                    @SerializedName(value = "price") var price: Double,
                    @SerializedName(value = "discount") var discount: Int,
                    @SerializedName(value = "priceString") var priceString: String?,
                    @SerializedName(value = "imageUrl") var imageUrl: String?,
                    @SerializedName(value = "thumbnailUrl") var thumbnailUrl: String?,
                    @SerializedName(value = "addons") var addons: List<MenuAddon>?,
                    @SerializedName(value = "lastInCategory") var lastInCategory: Boolean?) : Parcelable {

    @SerializedName(value = "numberOfItemsInBasket")
    var numberOfItemsInBasket: Int = 0

    @SerializedName(value = "discountPrice")
    var discountPrice: String? = null

    @SerializedName(value = "selectedSizeName")
    var selectedSizeName: String? = null

    @SerializedName(value = "selectedSize")
    var selectedSize: Int = 0

    var readMoreVisible: Boolean = false

    var expanded: Boolean = false

    /**
     * Compares exactly the fields hashCode mixes, so equal items always hash equal.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // A null argument fails here, because its javaClass is null.
        if (o?.javaClass != javaClass) return false

        val that = o as MenuItemModel

        if (menuItemId != that.menuItemId) return false
        if (title != that.title) return false
        if (description != that.description) return false
        if (price != that.price) return false
        if (discount != that.discount) return false
        if (priceString != that.priceString) return false
        if (imageUrl != that.imageUrl) return false
        if (thumbnailUrl != that.thumbnailUrl) return false
        // addons is compared by List equality, element by element; a null list equals only another
        // null list.
        return if (addons != that.addons) false else selectedSizeName == that.selectedSizeName

    }

    override fun hashCode(): Int {
        // Each step multiplies the running value by 31 and adds the next field's hash; null fields
        // add 0. For id 2 the first step gives 62 plus the title's hash, and Int overflow simply
        // wraps.
        var result = menuItemId
        result = 31 * result + title.hashCode()
        result = 31 * result + (description?.let { it.hashCode() } ?: 0)
        result = 31 * result + price.hashCode()
        // discount is an Int, so it is added directly, without a hashCode call.
        result = 31 * result + discount
        result = 31 * result + (priceString?.let { it.hashCode() } ?: 0)
        result = 31 * result + (imageUrl?.let { it.hashCode() } ?: 0)
        result = 31 * result + (thumbnailUrl?.let { it.hashCode() } ?: 0)
        result = 31 * result + (addons?.let { it.hashCode() } ?: 0)
        result = 31 * result + (selectedSizeName?.let { it.hashCode() } ?: 0)
        return result
    }

    // Deep copy through a JSON round trip
    fun copy(): MenuItemModel {
        // A fresh Gson serializes then parses the item, so the nested addon list and its elements
        // become new objects rather than shared references.
        val json = Gson().toJson(this, MenuItemModel::class.java)
        return Gson().fromJson(json, MenuItemModel::class.java)
    }

    /**
     * title is non-null, so readString's nullable result is asserted; writeToParcel always writes
     * it from a non-null value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(MenuAddon.CREATOR),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    ) {
        // The body properties follow the ten constructor values in the same order writeToParcel
        // uses.
        numberOfItemsInBasket = parcel.readInt()
        discountPrice = parcel.readString()
        selectedSizeName = parcel.readString()
        selectedSize = parcel.readInt()
        // Booleans travel as bytes 1 and 0; any non-zero byte reads back as true.
        readMoreVisible = parcel.readByte() != 0.toByte()
        expanded = parcel.readByte() != 0.toByte()
    }

    /**
     * Writes the ten constructor fields first, then the six body properties. Any change here must
     * be matched in the parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(menuItemId)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeDouble(price)
        parcel.writeInt(discount)
        parcel.writeString(priceString)
        parcel.writeString(imageUrl)
        parcel.writeString(thumbnailUrl)
        // writeTypedList pairs with createTypedArrayList on the read side, and both handle a null
        // list.
        parcel.writeTypedList(addons)
        // lastInCategory is a nullable Boolean, so it is written as a tagged value that may be
        // null.
        parcel.writeValue(lastInCategory)
        parcel.writeInt(numberOfItemsInBasket)
        parcel.writeString(discountPrice)
        parcel.writeString(selectedSizeName)
        parcel.writeInt(selectedSize)
        parcel.writeByte(if (readMoreVisible) 1 else 0)
        parcel.writeByte(if (expanded) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion named CREATOR supplies the static field Android uses to recreate MenuItemModel
     * instances and arrays from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<MenuItemModel> {
        override fun createFromParcel(parcel: Parcel): MenuItemModel {
            return MenuItemModel(parcel)
        }

        override fun newArray(size: Int): Array<MenuItemModel?> {
            return arrayOfNulls(size)
        }
    }
}
