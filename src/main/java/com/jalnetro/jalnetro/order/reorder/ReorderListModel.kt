/*
 * Parcelable wrapper for the reorder item list, with a selected index beside it. Only items is
 * written to the parcel, so selectedIndex is not carried across.
 */
package com.jalnetro.jalnetro.order.reorder

import android.os.Parcel
import android.os.Parcelable

/**
 * Hold list of reorder items as connect with selected index of active item
 */
class ReorderListModel() : Parcelable {
    /**
     * Starts at -1; since it is not parcelled, a restored copy is always back at -1.
     */
    var selectedIndex = -1
    var items:List<ReorderItemModel>? = null

    constructor(parcel: Parcel) : this() {
        // A null items list is written as absent and read back as null.
        items = parcel.createTypedArrayList(ReorderItemModel.CREATOR)
    }

    constructor(data: List<ReorderItemModel>) : this(){
        items = data
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(items)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ReorderListModel> {
            override fun createFromParcel(parcel: Parcel): ReorderListModel {
                return ReorderListModel(parcel)
            }

            override fun newArray(size: Int): Array<ReorderListModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
