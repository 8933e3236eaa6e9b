/*
 * Describes a family with a name, two image paths, an id and a list of restaurants, all filled by
 * Gson from capitalised JSON keys. It also holds an AppUpdateInfo field with no serialized name,
 * so Gson matches it by the field name appUpdateInfo. The whole object is parcelled field by
 * field. equals and hashCode leave appUpdateInfo out, so two families that differ only in update
 * info count as equal.
 */
package com.jalnetro.jalnetro.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.jalnetro.jalnetro.model2.RestaurantDetails
import java.util.ArrayList

class FamilyModel() : Parcelable {

    @SerializedName("Name")
    var name: String = ""

    @SerializedName("RealBackgroundPath")
    var realBackgroundPath: String = ""

    @SerializedName("AppLogoPath")
    var appLogoPath: String = ""

    @SerializedName("FamilyId")
    var familyId: Int = 0

    @SerializedName("Resturants")
    var restaurants: ArrayList<RestaurantDetails>? = null

    var appUpdateInfo: AppUpdateInfo? = null

    /**
     * The read order mirrors writeToParcel: familyId, name, the two paths, restaurants, then
     * appUpdateInfo. restaurants is rebuilt element by element with RestaurantDetails.CREATOR.
     */
    constructor(parcel: Parcel) : this() {
        familyId = parcel.readInt()
        name = parcel.readString()
        realBackgroundPath = parcel.readString()
        appLogoPath = parcel.readString()
        restaurants = parcel.createTypedArrayList(RestaurantDetails.CREATOR)
        appUpdateInfo = parcel.readParcelable(AppUpdateInfo::class.java.classLoader)
    }

    /**
     * Two objects are equal only if they have the same runtime class and equal familyId, name,
     * both paths and restaurants. The lists are compared with ArrayList's element-wise equals, and
     * two null lists also match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FamilyModel

        if (familyId != other.familyId) return false
        if (name != other.name) return false
        if (realBackgroundPath != other.realBackgroundPath) return false
        if (appLogoPath != other.appLogoPath) return false
        if (restaurants != other.restaurants) return false

        return true
    }

    /**
     * Folds the same five fields that equals checks, multiplying by 31 at each step, so equal
     * objects get equal hashes. For example, familyId 2 starts the result at 2, and the next step
     * gives 62 + name.hashCode(). A null restaurants list adds 0.
     */
    override fun hashCode(): Int {
        var result = familyId
        result = 31 * result + name.hashCode()
        result = 31 * result + realBackgroundPath.hashCode()
        result = 31 * result + appLogoPath.hashCode()
        result = 31 * result + (restaurants?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(familyId)
        parcel.writeString(name)
        parcel.writeString(realBackgroundPath)
        parcel.writeString(appLogoPath)
        // writeTypedList writes a marker for a null list, and createTypedArrayList reads that
        // marker back as null.
        parcel.writeTypedList(restaurants)
        parcel.writeParcelable(appUpdateInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FamilyModel> {
        override fun createFromParcel(parcel: Parcel): FamilyModel {
            return FamilyModel(parcel)
        }

        override fun newArray(size: Int): Array<FamilyModel?> {
            return arrayOfNulls(size)
        }
    }

}
