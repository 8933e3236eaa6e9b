/*
 * Holds one cart line as Gson reads it from JSON and lets it pass between Android components as a
 * Parcelable. Gson starts from the defaults set by the no-argument constructor and fills the
 * fields by their serialized names. writeToParcel and the Parcel constructor then move the same
 * eight fields in one fixed order, and CREATOR rebuilds instances from that stream.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class CartItem() : Parcelable {

    @SerializedName("addons")
    var addons: List<AddonOption>? = null

    @SerializedName("id")
    var id: Int? = 0

    @SerializedName("isDiscountEqual")
    private var discountEqual: Boolean? = false

    @SerializedName("isInMenu")
    private var inMenu: Boolean? = false

    @SerializedName("isPriceEqual")
    private var priceEqual: Boolean? = false

    @SerializedName("price")
    var price: Double? = 0.000

    @SerializedName("qty")
    var qty: Int = 0

    @SerializedName("title")
    var title: String? = ""



    /**
     * Reads the fields in exactly the order writeToParcel writes them. Where a null was written,
     * readValue gives null and the as? cast keeps it, so nullable fields survive the round trip.
     */
    constructor(parcel: Parcel) : this() {
        // Passing AddonOption here means its companion object acts as the Parcelable.Creator for
        // each list element.
        addons = parcel.createTypedArrayList(AddonOption)
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        discountEqual = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        inMenu = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        priceEqual = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        price = parcel.readValue(Double::class.java.classLoader) as? Double
        // qty is a non-null Int, so it goes as a bare int rather than as a tagged value.
        qty = parcel.readInt()
        title = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(addons)
        parcel.writeValue(id)
        parcel.writeValue(discountEqual)
        parcel.writeValue(inMenu)
        parcel.writeValue(priceEqual)
        parcel.writeValue(price)
        parcel.writeInt(qty)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CartItem> {
        override fun createFromParcel(parcel: Parcel): CartItem {
            return CartItem(parcel)
        }

        override fun newArray(size: Int): Array<CartItem?> {
            return arrayOfNulls(size)
        }
    }


}
