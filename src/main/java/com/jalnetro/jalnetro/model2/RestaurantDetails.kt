/*
 * Models one restaurant as Gson fills it from JSON: its location, contact data, ordering and
 * payment options, opening hours, offers and vacation info. It can also be sent through an Android
 * Parcel. writeToParcel and the Parcel constructor form a pair that writes and reads the fields in
 * one fixed order, which differs from declaration order. Nested objects travel through their own
 * Parcelable code.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * RestaurantDetails object
 * gathers all information of restaurant
 */
class RestaurantDetails() : Parcelable {
    /**
     * Each field takes its JSON key from the annotation, so discountMessages reads discountMessage
     * and openingTimes reads openTime. Gson can use the no-argument constructor, so a field keeps
     * its initial value when its key is missing.
     */
    @SerializedName("latitude")
    var latitude: Double? = 0.0
    @SerializedName("longitude")
    var longitude: Double? = 0.0
    @SerializedName("name")
    var name: String = ""
    @SerializedName("phone")
    var phone: String? = ""
    @SerializedName("discountMessage")
    var discountMessages: List<String>? = emptyList()
    @SerializedName("deliveryTime")
    var deliveryTime: Int? = 0
    @SerializedName("takeAwayTime")
    var takeAwayTime: Int? = 0
    @SerializedName("canTakeaway")
    var canTakeaway: Boolean = true
    @SerializedName("canDelivery")
    var canDelivery: Boolean = true
    @SerializedName("openTime")
    var openingTimes: List<OpeningHours>? = emptyList()
    @SerializedName("restaurantId")
    var restaurantId: Int = 0
    @SerializedName("country")
    var country: AccessCode? = null
    @SerializedName("openingTimeInfo")
    var openingTimeInfo: OpeningTimes? = null
    @SerializedName("address")
    var address: String? = null
    @SerializedName("specialOffers")
    var specialOffers: List<SpecialOffer>? = null
    @SerializedName("canCardPayment")
    var canCardPayment: Boolean = false
    @SerializedName("canCashPayment")
    var canCashPayment: Boolean = false
    @SerializedName("canMobilePayPayment")
    var canMobilePayPayment: Boolean = false

    /**
     * Must read exactly the sequence that writeToParcel writes. To add a field, insert its read
     * and its write at the same position in both; otherwise every later field is read from the
     * wrong bytes.
     */
    constructor(parcel: Parcel) : this() {
        restaurantId = parcel.readInt()
        // readValue returns either the boxed Double or null, so a null latitude survives the round
        // trip and does not turn into 0.0.
        latitude = parcel.readValue(Double::class.java.classLoader) as? Double
        longitude = parcel.readValue(Double::class.java.classLoader) as? Double
        name = parcel.readString()
        phone = parcel.readString()
        // A list written as null comes back as null and is not reset to the emptyList default. An
        // empty list comes back empty.
        discountMessages = parcel.createStringArrayList()
        country = parcel.readParcelable(AccessCode::class.java.classLoader)
        openingTimeInfo = parcel.readParcelable(OpeningTimes::class.java.classLoader)
        address = parcel.readString()
        specialOffers = parcel.createTypedArrayList(SpecialOffer.CREATOR)
        canCardPayment = parcel.readByte() != 0.toByte()
        canCashPayment = parcel.readByte() != 0.toByte()
        canMobilePayPayment = parcel.readByte() != 0.toByte()
        deliveryTime = parcel.readValue(Int::class.java.classLoader) as? Int
        takeAwayTime = parcel.readValue(Int::class.java.classLoader) as? Int
        canTakeaway = parcel.readByte() != 0.toByte()
        canDelivery = parcel.readByte() != 0.toByte()
        openingTimes = parcel.createTypedArrayList(OpeningHours.CREATOR)
    }

    /**
     * Booleans are stored as a single byte, 1 for true and 0 for false. The nullable Ints and
     * Doubles use writeValue, which records a type tag so that null can be told apart from 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(restaurantId)
        parcel.writeValue(latitude)
        parcel.writeValue(longitude)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeStringList(discountMessages)
        parcel.writeParcelable(country, flags)
        parcel.writeParcelable(openingTimeInfo, flags)
        parcel.writeString(address)
        parcel.writeTypedList(specialOffers)
        parcel.writeByte(if (canCardPayment) 1 else 0)
        parcel.writeByte(if (canCashPayment) 1 else 0)
        parcel.writeByte(if (canMobilePayPayment) 1 else 0)
        parcel.writeValue(deliveryTime)
        parcel.writeValue(takeAwayTime)
        parcel.writeByte(if (canTakeaway) 1 else 0)
        parcel.writeByte(if (canDelivery) 1 else 0)
        parcel.writeTypedList(openingTimes)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RestaurantDetails> {
        override fun createFromParcel(parcel: Parcel): RestaurantDetails {
            return RestaurantDetails(parcel)
        }

        override fun newArray(size: Int): Array<RestaurantDetails?> {
            return arrayOfNulls(size)
        }
    }

}
