package com.jalnetro.jalnetro.menu.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Menu category that Android can pass between components as a Parcelable. The parcel constructor
 * and writeToParcel must handle fields in the same order, or every later value is read into the
 * wrong property.
 */
open class CategoryModel(
        private val categoryId: Int = 0,
        var title: String? = null,
        var subtitle: String? = null,
        var note: String? = null
    ) : Parcelable {
    var sortOrder: Int = 0

    var availableFrom: String? = null

    var availableTo: String? = null

    var discount: Int? = null

    /**
     * Reads the four primary-constructor fields first and then the body properties, mirroring
     * writeToParcel.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
        sortOrder = parcel.readInt()
        availableFrom = parcel.readString()
        availableTo = parcel.readString()
        // discount is nullable, so it uses writeValue/readValue, which tag the type and allow
        // null; a null entry comes back as null through the safe cast.
        discount = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(categoryId)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(note)
        parcel.writeInt(sortOrder)
        parcel.writeString(availableFrom)
        parcel.writeString(availableTo)
        parcel.writeValue(discount)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android looks up to
     * rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<CategoryModel> {
        override fun createFromParcel(parcel: Parcel): CategoryModel {
            return CategoryModel(parcel)
        }

        override fun newArray(size: Int): Array<CategoryModel?> {
            return arrayOfNulls(size)
        }
    }
}
