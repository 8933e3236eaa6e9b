/*
 * Holds nine theme colour values as plain strings: two background gradients, the offer banner,
 * text, offer text, offer, primary, primary80 and primary45. Gson fills each one from the JSON key
 * of the same name and leaves it null when the key is absent. The class is parcelled as nine
 * strings in a fixed order. Nothing in the class parses or checks the strings.
 */
package com.jalnetro.jalnetro.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ThemeColors() : Parcelable {

    @SerializedName("backgroundGradient1")
    var backgroundGradient1: String? = null

    @SerializedName("backgroundGradient2")
    var backgroundGradient2: String? = null

    @SerializedName("offerBannerColor")
    var offerBannerColor: String? = null

    @SerializedName("textColor")
    var textColor: String? = null

    @SerializedName("offerTextColor")
    var offerTextColor: String? = null

    @SerializedName("offerColor")
    var offerColor: String? = null

    @SerializedName("primaryColor")
    var primaryColor: String? = null

    @SerializedName("primary80Color")
    var primary80Color: String? = null

    @SerializedName("primary45Color")
    var primary45Color: String? = null

    /**
     * Reads the nine strings in exactly the order writeToParcel writes them. Because every field
     * is a string, a mismatch in order would not fail; it would just put values into the wrong
     * fields.
     */
    constructor(parcel: Parcel) : this() {
        backgroundGradient1 = parcel.readString()
        backgroundGradient2 = parcel.readString()
        offerBannerColor = parcel.readString()
        textColor = parcel.readString()
        offerTextColor = parcel.readString()
        offerColor = parcel.readString()
        primaryColor = parcel.readString()
        primary80Color = parcel.readString()
        primary45Color = parcel.readString()
    }

    /**
     * Any field may be null. writeString records the null, so it reads back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(backgroundGradient1)
        parcel.writeString(backgroundGradient2)
        parcel.writeString(offerBannerColor)
        parcel.writeString(textColor)
        parcel.writeString(offerTextColor)
        parcel.writeString(offerColor)
        parcel.writeString(primaryColor)
        parcel.writeString(primary80Color)
        parcel.writeString(primary45Color)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ThemeColors> {
        override fun createFromParcel(parcel: Parcel): ThemeColors {
            return ThemeColors(parcel)
        }

        override fun newArray(size: Int): Array<ThemeColors?> {
            return arrayOfNulls(size)
        }
    }

}
