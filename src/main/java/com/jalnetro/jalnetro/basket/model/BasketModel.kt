/*
 * Holds one restaurant basket: restaurant identity, items, prices, comment, pickup time, offers,
 * payment fee and the MobilePay order id state. It travels both as Gson JSON, through the
 * SerializedName keys and deepCopy, and as a Parcelable, whose write and read orders must match
 * field for field. Setters for items, total price, comment, selected time and fee stamp
 * basketTimeStamp with the current time. equals and hashCode cover only the content fields. The
 * hash stored by MobilePayOrderIdGenerator therefore tracks what is bought and charged, and
 * ignores timestamps, offers, promo code and the generator itself.
 */
package com.jalnetro.jalnetro.basket.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.jalnetro.jalnetro.data.model.RestaurantListModel
import com.jalnetro.jalnetro.menu.model.MenuItemModel
import com.jalnetro.jalnetro.model.PaymentFee
import com.jalnetro.jalnetro.model2.PromoCode
import com.jalnetro.jalnetro.model2.RestaurantDetails
import com.jalnetro.jalnetro.model2.SpecialOffer

/**
 * The no-argument primary constructor leaves every field null or zero; the secondary constructors
 * fill fields on top of it.
 */
class BasketModel() : Parcelable {
    @SerializedName("restaurantName")
    var restaurantName: String? = null
    @SerializedName("restaurantId")
    var restaurantId: Int = 0
    @SerializedName("items")
    var items: List<MenuItemModel>? = null
        private set
    /**
     * The amount MobilePay charges, rounded to two decimals when the payment is built.
     */
    @SerializedName("totalPrice")
    var totalPrice: Double = 0.toDouble()
        private set
    @SerializedName("subTotalPrice")
    var subTotalPrice: Double = 0.toDouble()
    @SerializedName("comment")
    var comment: String? = null
        private set
    @SerializedName("selectedTime")
    var selectedTime: String? = null
        private set
    /**
     * Set at construction and by each setter below, but left out of equals and hashCode, so
     * restamping never changes the basket hash.
     */
    @SerializedName("basketTimeStamp")
    var basketTimeStamp: Long = 0
    @SerializedName("promoCode")
    var promoCode: PromoCode? = null
    @SerializedName("specialOffer")
    var specialOffer: SpecialOffer? = null
    /**
     * Kept inside the basket so that saving the basket also saves the order id, its time and its
     * hash. It is left out of hashCode, so storing it does not alter the hash it records.
     */
    @SerializedName("mobilePayOrderIdGenerator")
    var mobilePayOrderIdGenerator: MobilePayOrderIdGenerator? = null

    @SerializedName("paymentFeeModel")
    var paymentFeeModel: PaymentFee? = null
        private set

    constructor(restaurant: RestaurantListModel) : this() {
        restaurantName = restaurant.name
        restaurantId = restaurant.restaurantId

        // Only the first extra becomes the special offer; a null or empty list leaves it null.
        if (restaurant.extras != null && restaurant.extras!!.size > 0) {
            specialOffer = restaurant.extras?.get(0)
        }

        basketTimeStamp = System.currentTimeMillis()
    }

    constructor(restaurant: RestaurantDetails) : this() {
        restaurantName = restaurant.name
        restaurantId = restaurant.restaurantId

        // Same rule as the other constructor: only the first special offer is kept.
        if (restaurant.specialOffers != null && restaurant.specialOffers!!.size > 0) {
            specialOffer = restaurant.specialOffers!![0]
        }

        basketTimeStamp = System.currentTimeMillis()
    }


    /**
     * Reads in exactly the order writeToParcel writes. A new field must go at the same position in
     * both.
     */
    constructor(parcel: Parcel) : this() {
        restaurantName = parcel.readString()
        restaurantId = parcel.readInt()
        items = parcel.createTypedArrayList<MenuItemModel>(MenuItemModel.CREATOR)
        totalPrice = parcel.readDouble()
        subTotalPrice = parcel.readDouble()
        comment = parcel.readString()
        selectedTime = parcel.readString()
        basketTimeStamp = parcel.readLong()
        promoCode = parcel.readParcelable<PromoCode>(PromoCode::class.java!!.getClassLoader())
        specialOffer = parcel.readParcelable<SpecialOffer>(SpecialOffer::class.java!!.getClassLoader())
        mobilePayOrderIdGenerator = parcel.readParcelable(MobilePayOrderIdGenerator::class.java!!.getClassLoader())
        paymentFeeModel = parcel.readParcelable<PaymentFee>(PaymentFee::class.java!!.getClassLoader())
    }

    /**
     * Each setter from here on replaces one value and restamps basketTimeStamp with the current
     * time.
     */
    fun setItems(items: List<MenuItemModel>?) {
        this.items = items
        basketTimeStamp = System.currentTimeMillis()
    }

    fun setTotalPrice(totalPrice: Double) {
        this.totalPrice = totalPrice
        basketTimeStamp = System.currentTimeMillis()
    }

    fun setComment(comment: String?) {
        this.comment = comment
        basketTimeStamp = System.currentTimeMillis()
    }

    fun setSelectedTime(selectedTime: String?) {
        this.selectedTime = selectedTime
        basketTimeStamp = System.currentTimeMillis()
    }

    fun setPaymentFeeModel(paymentFeeModel: PaymentFee?) {
        this.paymentFeeModel = paymentFeeModel
        basketTimeStamp = System.currentTimeMillis()
    }

    /**
     * Two baskets are equal when the eight content fields match. promoCode, specialOffer,
     * basketTimeStamp and mobilePayOrderIdGenerator are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BasketModel

        if (restaurantName != other.restaurantName) return false
        if (restaurantId != other.restaurantId) return false
        if (items != other.items) return false
        if (totalPrice != other.totalPrice) return false
        if (subTotalPrice != other.subTotalPrice) return false
        if (comment != other.comment) return false
        if (selectedTime != other.selectedTime) return false
        if (paymentFeeModel != other.paymentFeeModel) return false

        return true
    }

    /**
     * Combines the same eight fields with the multiply-by-31 scheme, and null fields add 0. For
     * example, a null name and restaurantId 5 give 5, then 155 after null items. Large values wrap
     * on Int overflow.
     */
    override fun hashCode(): Int {
        var result = restaurantName?.hashCode() ?: 0
        result = 31 * result + restaurantId
        result = 31 * result + (items?.hashCode() ?: 0)
        result = 31 * result + totalPrice.hashCode()
        result = 31 * result + subTotalPrice.hashCode()
        result = 31 * result + (comment?.hashCode() ?: 0)
        result = 31 * result + (selectedTime?.hashCode() ?: 0)
        // The fee is hashed through a list of fee, paidBy, paymentTypeId and subType. The result
        // depends on those values rather than on PaymentFee's own hashCode.
        result = 31 * result + (paymentFeeModel?.let { listOf(it.fee, it.paidBy, it.paymentTypeId, it.subType) }?.hashCode() ?: 0)
        return result
    }

    /**
     * Builds a copy by writing this basket to a Gson JSON string and parsing it back, so nested
     * items, offers and the generator are new objects too.
     */
    fun deepCopy(): BasketModel {
        val s = Gson()
                .toJson(this, BasketModel::class.java)
        return Gson()
                .fromJson(s, BasketModel::class.java)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This write order is the contract the Parcel constructor reads back. writeParcelable also
     * accepts the null offers, promo code, generator and fee.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(restaurantName)
        parcel.writeInt(restaurantId)
        parcel.writeTypedList(items)
        parcel.writeDouble(totalPrice)
        parcel.writeDouble(subTotalPrice)
        parcel.writeString(comment)
        parcel.writeString(selectedTime)
        parcel.writeLong(basketTimeStamp)
        parcel.writeParcelable(promoCode, flags)
        parcel.writeParcelable(specialOffer, flags)
        parcel.writeParcelable(mobilePayOrderIdGenerator, flags)
        parcel.writeParcelable(paymentFeeModel, flags)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BasketModel> = object : Parcelable.Creator<BasketModel> {
            override fun createFromParcel(parcel: Parcel): BasketModel {
                return BasketModel(parcel)
            }

            override fun newArray(size: Int): Array<BasketModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
