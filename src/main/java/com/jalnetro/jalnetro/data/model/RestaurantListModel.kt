/*
 * Holds the restaurant fields that the list shows and carries them between components as a
 * Parcelable. One constructor fills it from a RestaurantDetails and its OpeningTimes, turning the
 * opening state into localized text through RestaurantStatus. Another rebuilds it from a Parcel.
 * The Parcel constructor and writeToParcel must handle the same fields in the same order with
 * matching read and write calls, so adding a field means changing both. The no-argument
 * constructor supplies the defaults that both secondary constructors start from.
 */
package com.jalnetro.jalnetro.data.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.jalnetro.jalnetro.model2.OpeningHours
import com.jalnetro.jalnetro.model2.OpeningTimes
import com.jalnetro.jalnetro.model2.RestaurantDetails
import com.jalnetro.jalnetro.model2.SpecialOffer

class RestaurantListModel() : Parcelable {
    var restaurantId: Int = 0
    var name: String = ""
    var address: String? = null
    var workHours: String? = null
    var restaurantStatus: String? = null
    var statusDetail: String? = null
    var location: String = ""
    private var tags: List<String>? = emptyList()
    private var extraInfo: String? = null
    var takeawayTimes: Array<String>? = null
    private var paymentMethods: ArrayList<String>? = null
    private var latitude: Double? = 0.0
    private var longitude: Double? = 0.0
    private var preOrderEnabled: Boolean = true
    private var open: Boolean = true
    var deliveryTime: Int? = 0
    var takeAwayTime: Int? = 0
    var openingHours: List<OpeningHours>? = emptyList()
    var extras: List<SpecialOffer>? = null
    private var phone: String? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them. name and location use !!, but
     * they are non-null Strings when written, so they never come back null.
     */
    constructor(parcel: Parcel) : this() {
        restaurantId = parcel.readInt()
        name = parcel.readString()!!
        address = parcel.readString()
        workHours = parcel.readString()
        phone = parcel.readString()
        restaurantStatus = parcel.readString()
        tags = parcel.createStringArrayList()
        statusDetail = parcel.readString()
        location = parcel.readString()!!
        extraInfo = parcel.readString()
        takeawayTimes = parcel.createStringArray()
        paymentMethods = parcel.createStringArrayList()
        // Nullable numbers go through writeValue, which records a null marker, so null survives
        // the round trip. The as? cast yields null for any value of another type.
        latitude = parcel.readValue(Double::class.java.classLoader) as? Double
        longitude = parcel.readValue(Double::class.java.classLoader) as? Double
        deliveryTime = parcel.readValue(Int::class.java.classLoader) as? Int
        takeAwayTime = parcel.readValue(Int::class.java.classLoader) as? Int
        // Each Boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        preOrderEnabled = parcel.readByte() != 0.toByte()
        open = parcel.readByte() != 0.toByte()
        // The lists are rebuilt with each element type's CREATOR. A null list written by
        // writeTypedList reads back as null rather than empty.
        openingHours = parcel.createTypedArrayList(OpeningHours.CREATOR)
        extras = parcel.createTypedArrayList(SpecialOffer.CREATOR)
    }

    /**
     * Most fields are copied straight across. Note that open takes canDelivery and preOrderEnabled
     * takes canTakeaway.
     */
    constructor(context: Context, restaurantModel: RestaurantDetails) : this() {
        this.restaurantId = restaurantModel.restaurantId
        this.name = restaurantModel.name
        this.address = restaurantModel.address
        this.tags = restaurantModel.discountMessages
        phone = restaurantModel.phone
        deliveryTime = restaurantModel.deliveryTime
        open = restaurantModel.canDelivery
        takeAwayTime = restaurantModel.takeAwayTime
        preOrderEnabled = restaurantModel.canTakeaway
        openingHours = restaurantModel.openingTimes
        latitude = restaurantModel.latitude
        longitude = restaurantModel.longitude
        extras = restaurantModel.specialOffers

        // The status texts and takeawayTimes come only from openingTimeInfo. When it is null they
        // keep their null defaults.
        applyStatusInfo(context, restaurantModel.openingTimeInfo)

        // location stays "" when there is no country. When a country is present, a null code
        // throws at the !!.
        if(restaurantModel.country != null){
            location = restaurantModel.country!!.code!!
        }
        // The payment list is built new, with one entry per enabled flag in the order cash, card,
        // mobile-pay. For example, cash and mobile pay alone give ["cash", "mobile-pay"], and no
        // flags give an empty list, not null.
        this.paymentMethods = ArrayList()
        if (restaurantModel.canCashPayment) {
            paymentMethods?.add("cash")
        }

        if (restaurantModel.canCardPayment) {
            paymentMethods?.add("card")
        }

        if (restaurantModel.canMobilePayPayment) {
            paymentMethods?.add("mobile-pay")
        }
    }

    /**
     * Null info leaves restaurantStatus, workHours, statusDetail and takeawayTimes as they were.
     * Otherwise all four are replaced.
     */
    fun applyStatusInfo(context: Context, openingTimeInfo: OpeningTimes?)  {
        openingTimeInfo?.let {
            val nextOpeningTimeInfo = it.nextOpeningTime
            // The label comes from nextOpeningTime's state. A missing nextOpeningTime passes null,
            // which getStatusLabel turns into "".
            this.restaurantStatus = RestaurantStatus.getStatusLabel(context, nextOpeningTimeInfo?.openingState)
            this.workHours = RestaurantStatus.getStatusMessage(context, it)
            this.statusDetail = RestaurantStatus.getStatusSubtitle(context, it)
            // takeawayTimes is replaced even when the new value is null.
            this.takeawayTimes = it.takeawayTimes
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(restaurantId)
            writeString(name)
            writeString(address)
            writeString(workHours)
            writeString(phone)
            writeString(restaurantStatus)
            writeStringList(tags)
            writeString(statusDetail)
            writeString(location)
            writeString(extraInfo)
            writeStringArray(takeawayTimes)
            writeStringList(paymentMethods)
            writeValue(latitude)
            writeValue(longitude)
            writeValue(deliveryTime)
            writeValue(takeAwayTime)
            writeByte(if (preOrderEnabled) 1 else 0)
            writeByte(if (open) 1 else 0)
            writeTypedList(openingHours)
            writeTypedList(extras)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android's Parcelable
     * loading looks up on the class.
     */
    companion object CREATOR : Parcelable.Creator<RestaurantListModel> {
        override fun createFromParcel(parcel: Parcel): RestaurantListModel {
            return RestaurantListModel(parcel)
        }

        override fun newArray(size: Int): Array<RestaurantListModel?> {
            return arrayOfNulls(size)
        }
    }

}
