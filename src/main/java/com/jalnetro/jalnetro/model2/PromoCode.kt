/*
 * Holds a promo code record whose JSON keys are capitalized, and moves it through Android Parcels.
 * Gson fills the annotated fields starting from null defaults. amount has no annotation, so Gson
 * maps it to a JSON key named amount. The Parcel constructor reads all seven fields in the same
 * order writeToParcel writes them.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PromoCode() : Parcelable {

    @SerializedName("Id")
    var id: Int? = null

    @SerializedName("Code")
    private var code: String? = null

    @SerializedName("DiscountPercent")
    var discountPercent: Int? = null

    @SerializedName("ActiveFrom")
    private var activeFrom: String? = null

    @SerializedName("ActiveTo")
    private var activeTo: String? = null

    @SerializedName("RestaurantId")
    private var restaurantId: Int? = null

    var amount: Double? = null

    /**
     * The boxed Int and Double fields use readValue with an as? cast, so a written null comes back
     * as null instead of failing an unboxing. Strings use readString, which also returns null for
     * a null write.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        code = parcel.readString()
        discountPercent = parcel.readValue(Int::class.java.classLoader) as? Int
        activeFrom = parcel.readString()
        activeTo = parcel.readString()
        restaurantId = parcel.readValue(Int::class.java.classLoader) as? Int
        amount = parcel.readValue(Double::class.java.classLoader) as? Double
    }

    /**
     * Any change to this order must be mirrored in the Parcel constructor, or later fields read
     * the wrong values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(code)
        parcel.writeValue(discountPercent)
        parcel.writeString(activeFrom)
        parcel.writeString(activeTo)
        parcel.writeValue(restaurantId)
        parcel.writeValue(amount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PromoCode> {
        override fun createFromParcel(parcel: Parcel): PromoCode {
            return PromoCode(parcel)
        }

        override fun newArray(size: Int): Array<PromoCode?> {
            return arrayOfNulls(size)
        }
    }
}
