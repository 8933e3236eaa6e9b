/*
 * Collects everything needed to place an order: amount, timing and delivery flags, items with
 * their add-ons, payment details, platform data and promotional references, each under the JSON
 * key in its SerializedName. It also round-trips through a Parcel. writeToParcel and the Parcel
 * constructor walk the same fields in the same order, so adding or reordering a field on one side
 * only shifts every later read. Boxed numbers and flags use writeValue/readValue and strings use
 * writeString/readString, so nulls come back as null.
 */
package com.jalnetro.jalnetro.request.order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class OrderRequest() : Parcelable {

    @SerializedName("amount")
    var amount: Double? = null

    @SerializedName("asap")
    var asap: Boolean? = null

    @SerializedName("customizeOrder")
    var customizeOrder: String? = null

    /**
     * Defaults to an empty string rather than null, like deviceData, the payment method nonce and
     * token, and platformInfo; readString restores a caller-set null as null.
     */
    @SerializedName("cvv")
    var cvv: String? = ""

    /**
     * Private and assigned in this class only by the Parcel constructor, so a newly built request
     * carries the empty string.
     */
    @SerializedName("creationDate")
    private var creationDate: String? = ""

    @SerializedName("deviceData")
    var deviceData: String? = ""

    @SerializedName("isDelivery")
    var isDelivery: Boolean? = null

    @SerializedName("isTakeaway")
    var isTakeaway: Boolean? = null

    /**
     * Private and assigned only by the Parcel constructor, so it stays null unless restored from a
     * parcel.
     */
    @SerializedName("isRejected")
    private var isRejected: Boolean? = null

    /**
     * Defaults to false rather than null, so it has a value even when no caller sets it.
     */
    @SerializedName("isThreeDs")
    var isThreeDs: Boolean? = false

    /**
     * Defaults to an empty list; each OrderItem in turn carries its own add-ons.
     */
    @SerializedName("items")
    var items: List<OrderItem>? = emptyList()

    /**
     * This field and the two mobilePay fields after it are non-nullable Strings defaulting to
     * empty, so callers cannot set them to null.
     */
    @SerializedName("mobilePayOrderId")
    var mobilePayOrderId: String = ""

    @SerializedName("mobilePaySignature")
    var mobilePaySignature: String = ""

    @SerializedName("mobilePayTransactionId")
    var mobilePayTransactionId: String = ""

    @SerializedName("paidBy")
    var paidBy: Int? = null

    @SerializedName("paymentFee")
    var paymentFee: Double? = null

    @SerializedName("paymentMethodNonce")
    var paymentMethodNonce: String? = ""

    @SerializedName("paymentMethodToken")
    var paymentMethodToken: String? = ""

    @SerializedName("paymentSubType")
    var paymentSubType: String? = null

    @SerializedName("paymentTypeId")
    var paymentTypeId: Int? = null

    @SerializedName("pickupTime")
    var pickupTime: String? = null

    @SerializedName("platform")
    var platform: Int? = null

    @SerializedName("platformInfo")
    var platformInfo: String? = ""

    @SerializedName("promoCodeDiscountAmount")
    var promoCodeDiscountAmount: Double? = null

    @SerializedName("promoCodeId")
    var promoCodeId: Int? = null

    @SerializedName("restaurantId")
    var restaurantId: Int? = null

    /**
     * This field and the specialOfferItemId and specialOfferOptionId fields are private and filled
     * only from a parcel. specialOfferId, which sits between them, is public.
     */
    @SerializedName("specialOfferDiscount")
    private var specialOfferDiscount: Int? = null

    @SerializedName("specialOfferId")
    var specialOfferId: Int? = null

    @SerializedName("specialOfferItemId")
    private var specialOfferItemId: Int? = null

    @SerializedName("specialOfferOptionId")
    private var specialOfferOptionId: Int? = null

    @SerializedName("type")
    var type: Int? = null

    constructor(parcel: Parcel) : this() {
        amount = parcel.readValue(Double::class.java.classLoader) as? Double
        // readValue returns the boxed value tagged by the matching writeValue, and as? maps a
        // written null back to null.
        asap = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        customizeOrder = parcel.readString()
        cvv = parcel.readString()
        creationDate = parcel.readString()
        deviceData = parcel.readString()
        isDelivery = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isTakeaway = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isRejected = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isThreeDs = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        // The items list sits between isThreeDs and paidBy on both sides. createTypedArrayList
        // rebuilds each OrderItem, which rebuilds its add-ons.
        items = parcel.createTypedArrayList(OrderItem.CREATOR)
        paidBy = parcel.readValue(Int::class.java.classLoader) as? Int
        paymentFee = parcel.readValue(Double::class.java.classLoader) as? Double
        paymentMethodNonce = parcel.readString()
        paymentMethodToken = parcel.readString()
        paymentSubType = parcel.readString()
        paymentTypeId = parcel.readValue(Int::class.java.classLoader) as? Int
        pickupTime = parcel.readString()
        platform = parcel.readValue(Int::class.java.classLoader) as? Int
        platformInfo = parcel.readString()
        promoCodeDiscountAmount = parcel.readValue(Double::class.java.classLoader) as? Double
        promoCodeId = parcel.readValue(Int::class.java.classLoader) as? Int
        restaurantId = parcel.readValue(Int::class.java.classLoader) as? Int
        specialOfferDiscount = parcel.readValue(Int::class.java.classLoader) as? Int
        specialOfferId = parcel.readValue(Int::class.java.classLoader) as? Int
        specialOfferItemId = parcel.readValue(Int::class.java.classLoader) as? Int
        specialOfferOptionId = parcel.readValue(Int::class.java.classLoader) as? Int
        type = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    /**
     * Sets the layout the Parcel constructor reads: amount and asap, then the strings
     * customizeOrder to deviceData, the four flags, items, the payment fields, pickupTime, the
     * platform fields, the promo and special-offer fields, and type last.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(amount)
        parcel.writeValue(asap)
        parcel.writeString(customizeOrder)
        parcel.writeString(cvv)
        parcel.writeString(creationDate)
        parcel.writeString(deviceData)
        parcel.writeValue(isDelivery)
        parcel.writeValue(isTakeaway)
        parcel.writeValue(isRejected)
        parcel.writeValue(isThreeDs)
        parcel.writeTypedList(items)
        parcel.writeValue(paidBy)
        parcel.writeValue(paymentFee)
        parcel.writeString(paymentMethodNonce)
        parcel.writeString(paymentMethodToken)
        parcel.writeString(paymentSubType)
        parcel.writeValue(paymentTypeId)
        parcel.writeString(pickupTime)
        parcel.writeValue(platform)
        parcel.writeString(platformInfo)
        parcel.writeValue(promoCodeDiscountAmount)
        parcel.writeValue(promoCodeId)
        parcel.writeValue(restaurantId)
        parcel.writeValue(specialOfferDiscount)
        parcel.writeValue(specialOfferId)
        parcel.writeValue(specialOfferItemId)
        parcel.writeValue(specialOfferOptionId)
        parcel.writeValue(type)
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable needs the companion named CREATOR so that a Parcel can rebuild the request;
     * newArray returns an array of nulls for the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<OrderRequest> {
        override fun createFromParcel(parcel: Parcel): OrderRequest {
            return OrderRequest(parcel)
        }

        override fun newArray(size: Int): Array<OrderRequest?> {
            return arrayOfNulls(size)
        }
    }


}
