/*
 * Describes one menu entry: title, description, images, active flag, category, addons and prices.
 * Gson fills it from backend JSON, and it moves between screens as a Parcelable. writeToParcel and
 * the Parcel constructor move the same fields in the same order. Nullable Int and Boolean fields
 * go through writeValue and readValue so that a null survives the trip. copy produces an
 * independent instance by serialising to JSON and parsing the result back.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Menu entry with a base price and five price levels. Gson builds it through the empty
 * constructor, so any missing key keeps the default shown here.
 */
class RestaurantMenuItem (): Parcelable {

    /**
     * Not part of the Parcel form, so an unparcelled item has null addons. copy does carry it,
     * because it goes through JSON.
     */
    @SerializedName("addons")
    var addons: ArrayList<MenuAddon>? = null

    /**
     * Nullable even though it starts at 0, which is why it travels through writeValue rather than
     * writeInt.
     */
    @SerializedName("orderBy")
    var orderBy: Int? = 0

    @SerializedName("hasOwnAddons")
    var hasOwnAddons: Boolean? = false

    @SerializedName("restaurantMenuCategoryId")
    private var menuCategoryId: Int? = 0

    /**
     * A non-null Int. If the key is absent, it stays 0.
     */
    @SerializedName("restaurantMenuItemId")
    var menuItemId: Int = 0

    @SerializedName("description")
    var description: String? = null

    @SerializedName("isActive")
    var active: Boolean = false

    @SerializedName("pictureFileName")
    var pictureFileName: String? = null

    @SerializedName("price")
    var price: Double = 0.00

    @SerializedName("priceLevel1")
    var priceLevel1: Double = 0.00

    @SerializedName("priceLevel2")
    var priceLevel2: Double = 0.00

    @SerializedName("priceLevel3")
    var priceLevel3: Double = 0.00

    @SerializedName("priceLevel4")
    var priceLevel4: Double = 0.00

    @SerializedName("priceLevel5")
    var priceLevel5: Double = 0.00

    /**
     * The JSON key is spelled "thambnailFileName". Parsing depends on that exact spelling, not on
     * the field name.
     */
    @SerializedName("thambnailFileName")
    private var thumbnailFileName: String? = null

    @SerializedName("title")
    var title: String? = null

    /**
     * Reads mirror writeToParcel, starting with menuItemId.
     */
    constructor(parcel: Parcel) : this() {
        menuItemId = parcel.readInt()
        description = parcel.readString()
        // The flag travels as one byte, 1 for true and 0 for false. Any nonzero byte reads back as
        // true.
        active = parcel.readByte() != 0.toByte()
        // readValue returns what writeValue stored, including null. The as? cast turns a value of
        // any other type into null instead of throwing.
        orderBy = parcel.readValue(Int::class.java.classLoader) as? Int
        hasOwnAddons = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        pictureFileName = parcel.readString()
        // Six Doubles in a row. Swapping two reads would not fail; it would just put prices into
        // the wrong levels.
        price = parcel.readDouble()
        priceLevel1 = parcel.readDouble()
        priceLevel2 = parcel.readDouble()
        priceLevel3 = parcel.readDouble()
        priceLevel4 = parcel.readDouble()
        priceLevel5 = parcel.readDouble()
        // Read after the six Doubles, in the same position where writeToParcel writes it.
        menuCategoryId = parcel.readValue(Int::class.java.classLoader) as? Int
        thumbnailFileName = parcel.readString()
        title = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(menuItemId)
        dest.writeString(description)
        dest.writeByte(if (active) 1 else 0)
        // writeValue stores a type tag before the value. A null orderBy is written as a null tag
        // and comes back as null.
        dest.writeValue(orderBy)
        dest.writeValue(hasOwnAddons)
        dest.writeString(pictureFileName)
        dest.writeDouble(price)
        dest.writeDouble(priceLevel1)
        dest.writeDouble(priceLevel2)
        dest.writeDouble(priceLevel3)
        dest.writeDouble(priceLevel4)
        dest.writeDouble(priceLevel5)
        // Goes through writeValue like orderBy, so a null category id survives the Parcel.
        dest.writeValue(menuCategoryId)
        dest.writeString(thumbnailFileName)
        dest.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Deep copy through a JSON round trip
    fun copy(): RestaurantMenuItem {
        // Gson leaves null fields out of the JSON by default. fromJson then keeps the constructor
        // defaults, so a null orderBy or hasOwnAddons comes back as 0 or false.
        val jsonString = Gson().toJson(this, RestaurantMenuItem::class.java)
        // The result is a new object with its own addons list, so changes to the copy do not reach
        // this instance.
        return Gson().fromJson(jsonString, RestaurantMenuItem::class.java)
    }


    /**
     * The platform finds the Parcel factory under this name. Lists written with writeTypedList
     * read back with RestaurantMenuItem.CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<RestaurantMenuItem> {
        override fun createFromParcel(parcel: Parcel): RestaurantMenuItem {
            return RestaurantMenuItem(parcel)
        }

        override fun newArray(size: Int): Array<RestaurantMenuItem?> {
            return arrayOfNulls(size)
        }
    }
}
