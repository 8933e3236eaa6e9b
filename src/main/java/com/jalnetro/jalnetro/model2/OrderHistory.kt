/*
 * Models one past order as Gson reads it from JSON and carries it between Android components as a
 * Parcelable. Gson sets the annotated fields by their serialized names. sequence, confirmed,
 * extraInfo, notes, date and paid carry no annotation, so Gson matches them by field name. The
 * Parcel constructor reads every field back in the same order writeToParcel writes them, so the
 * two must always change together. equals and hashCode work on a fixed subset of the fields, so
 * instances match in collections by content rather than by identity.
 */
package com.jalnetro.jalnetro.model2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

class OrderHistory() : Parcelable {

    @SerializedName("asap")
    private var asap: Boolean? = false

    /**
     * Defaults to true. Because Gson starts from the no-argument constructor, an order whose JSON
     * lacks isCompleted counts as completed.
     */
    @SerializedName("isCompleted")
    var completed: Boolean = true

    /**
     * Starts as an empty list. Gson still sets it to null when the JSON holds an explicit null.
     */
    @SerializedName("categories")
    var categories: List<OrderCategory>? = listOf()

    @SerializedName("creationDate")
    var creationDate: String? = ""
    var sequence: Int = 0

    @SerializedName("customizeOrder")
    var customizeOrder: String? = null

    /**
     * This field, the four delivery fields and paymentSubType are typed Any?. Gson fills them with
     * whatever JSON value appears there, and the parcel carries them with writeValue and
     * readValue.
     */
    @SerializedName("delay")
    private var delay: Any? = null

    @SerializedName("deliveryAddress1")
    private var deliveryAddress1: Any? = null

    @SerializedName("deliveryAddress2")
    private var deliveryAddress2: Any? = null

    @SerializedName("deliveryAmount")
    private var deliveryAmount: Any? = null

    @SerializedName("deliveryPhone")
    private var deliveryPhone: Any? = null

    @SerializedName("isCanceled")
    var canceled: Boolean = false
    var confirmed: Boolean = false

    @SerializedName("isDelivery")
    var delivery: Boolean? = false

    @SerializedName("isTakeaway")
    private var takeaway: Boolean? = false

    @SerializedName("orderId")
    var orderId: Int? = 0

    @SerializedName("paidBy")
    var paidBy: Int? = 0

    @SerializedName("paymentFee")
    var paymentFee: Double? = 0.0

    @SerializedName("paymentSubType")
    private var paymentSubType: Any? = null

    @SerializedName("pickupTime")
    var pickupTime: String? = ""

    @SerializedName("refund")
    private var refund: Double? = 0.0

    @SerializedName("restaurantId")
    var restaurantId: Int = 0

    @SerializedName("totalAmount")
    var totalAmount: Double? = 0.0

    @SerializedName("total")
    var total: Double? = 0.0

    @SerializedName("promoCode")
    var promoCode: String? = null

    @SerializedName("promoCodeDiscount")
    var promoCodeDiscount: Int? = null

    @SerializedName("specialOffer")
    var specialOffer: SpecialOffer? = null

    @SerializedName("specialOfferDiscount")
    var specialOfferDiscount: Double? = null

    @SerializedName("promoCodeDiscountAmount")
    var promoCodeDiscountAmount: Double? = null

    var extraInfo: RestaurantDetails? = null

    var notes: String? = null
    /**
     * java.util.Date has no Parcelable support, so it goes through the parcel as a Serializable.
     */
    var date: Date? = null

    var paid: Boolean = false

    constructor(parcel: Parcel) : this() {
        asap = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        // Each non-null Boolean is stored as one byte, 1 for true and 0 for false. Any non-zero
        // byte reads back as true.
        completed = parcel.readByte() != 0.toByte()
        // OrderCategory's companion serves as the Creator for each element. A null list written by
        // writeTypedList reads back as null.
        categories = parcel.createTypedArrayList(OrderCategory)
        sequence = parcel.readInt()
        creationDate = parcel.readString()
        customizeOrder = parcel.readString()
        canceled = parcel.readByte() != 0.toByte()
        confirmed = parcel.readByte() != 0.toByte()
        delivery = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        takeaway = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        orderId = parcel.readValue(Int::class.java.classLoader) as? Int
        paidBy = parcel.readValue(Int::class.java.classLoader) as? Int
        paymentFee = parcel.readValue(Double::class.java.classLoader) as? Double
        pickupTime = parcel.readString()
        refund = parcel.readValue(Double::class.java.classLoader) as? Double
        restaurantId = parcel.readInt()
        totalAmount = parcel.readValue(Double::class.java.classLoader) as? Double
        total = parcel.readValue(Double::class.java.classLoader) as? Double
        promoCode = parcel.readString()
        promoCodeDiscount = parcel.readValue(Int::class.java.classLoader) as? Int
        // readParcelable gives null wherever writeParcelable was handed null, so specialOffer and
        // extraInfo may stay null after the round trip.
        specialOffer = parcel.readParcelable(SpecialOffer::class.java.classLoader)
        specialOfferDiscount = parcel.readValue(Double::class.java.classLoader) as? Double
        promoCodeDiscountAmount = parcel.readValue(Double::class.java.classLoader) as? Double
        extraInfo = parcel.readParcelable(RestaurantDetails::class.java.classLoader)
        notes = parcel.readString()
        paid = parcel.readByte() != 0.toByte()
        // readSerializable returns null where writeSerializable was given null, and the cast to
        // Date? accepts that case.
        date = parcel.readSerializable() as Date?
        delay = parcel.readValue(javaClass.classLoader)
        deliveryAddress1 = parcel.readValue(javaClass.classLoader)
        deliveryAddress2 = parcel.readValue(javaClass.classLoader)
        deliveryAmount = parcel.readValue(javaClass.classLoader)
        deliveryPhone = parcel.readValue(javaClass.classLoader)
        paymentSubType = parcel.readValue(javaClass.classLoader)
    }

    /**
     * Compares field by field after a same-class check. total, promoCode, promoCodeDiscount,
     * specialOffer, specialOfferDiscount and paid are not compared, so two orders that differ only
     * in those count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as OrderHistory

        if (asap != other.asap) return false
        if (completed != other.completed) return false
        // Uses List equality, so each OrderCategory's own equals decides whether two lists match,
        // element by element and in order.
        if (categories != other.categories) return false
        if (sequence != other.sequence) return false
        if (creationDate != other.creationDate) return false
        if (customizeOrder != other.customizeOrder) return false
        if (delay != other.delay) return false
        if (deliveryAddress1 != other.deliveryAddress1) return false
        if (deliveryAddress2 != other.deliveryAddress2) return false
        if (deliveryAmount != other.deliveryAmount) return false
        if (deliveryPhone != other.deliveryPhone) return false
        if (canceled != other.canceled) return false
        if (confirmed != other.confirmed) return false
        if (delivery != other.delivery) return false
        if (takeaway != other.takeaway) return false
        if (orderId != other.orderId) return false
        if (paidBy != other.paidBy) return false
        if (paymentFee != other.paymentFee) return false
        if (paymentSubType != other.paymentSubType) return false
        if (pickupTime != other.pickupTime) return false
        if (promoCodeDiscountAmount != other.promoCodeDiscountAmount) return false
        if (refund != other.refund) return false
        if (restaurantId != other.restaurantId) return false
        if (totalAmount != other.totalAmount) return false
        if (extraInfo != other.extraInfo) return false
        if (notes != other.notes) return false
        if (date != other.date) return false

        return true
    }

    /**
     * Mixes exactly the 27 fields that equals compares, so equal orders get equal hashes. Each
     * step multiplies the running value by 31 and adds the next field's hash. For example, a
     * running value of 1 followed by a field hash of 2 gives 31*1+2 = 33, and overflow simply
     * wraps. Nullable fields add 0 when null, including calls like delay.hashCode(), which Kotlin
     * defines as 0 for a null receiver.
     */
    override fun hashCode(): Int {
        var result = asap.hashCode()
        result = 31 * result + completed.hashCode()
        result = 31 * result + categories.hashCode()
        // Int fields such as sequence, orderId and restaurantId add their plain value as their
        // hash.
        result = 31 * result + sequence
        result = 31 * result + creationDate.hashCode()
        result = 31 * result + (customizeOrder?.hashCode() ?: 0)
        result = 31 * result + delay.hashCode()
        result = 31 * result + deliveryAddress1.hashCode()
        result = 31 * result + deliveryAddress2.hashCode()
        result = 31 * result + deliveryAmount.hashCode()
        result = 31 * result + deliveryPhone.hashCode()
        result = 31 * result + canceled.hashCode()
        result = 31 * result + confirmed.hashCode()
        result = 31 * result + (delivery?.hashCode() ?: 0)
        result = 31 * result + (takeaway?.hashCode() ?: 0)
        result = 31 * result + (orderId ?: 0)
        result = 31 * result + (paidBy ?: 0)
        result = 31 * result + (paymentFee?.hashCode() ?: 0)
        result = 31 * result + paymentSubType.hashCode()
        result = 31 * result + pickupTime.hashCode()
        result = 31 * result + (promoCodeDiscountAmount?.hashCode() ?: 0)
        result = 31 * result + (refund?.hashCode() ?: 0)
        result = 31 * result + restaurantId
        result = 31 * result + (totalAmount?.hashCode() ?: 0)
        result = 31 * result + (extraInfo?.hashCode() ?: 0)
        result = 31 * result + (notes?.hashCode() ?: 0)
        result = 31 * result + (date?.hashCode() ?: 0)
        return result
    }

    /**
     * The order of writes here defines the parcel layout. Adding or moving a field needs the same
     * change in the Parcel constructor, or every later field is read from the wrong bytes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(asap)
        parcel.writeByte(if (completed) 1 else 0)
        parcel.writeTypedList(categories)
        parcel.writeInt(sequence)
        parcel.writeString(creationDate)
        parcel.writeString(customizeOrder)
        parcel.writeByte(if (canceled) 1 else 0)
        parcel.writeByte(if (confirmed) 1 else 0)
        parcel.writeValue(delivery)
        parcel.writeValue(takeaway)
        parcel.writeValue(orderId)
        parcel.writeValue(paidBy)
        parcel.writeValue(paymentFee)
        parcel.writeString(pickupTime)
        parcel.writeValue(refund)
        parcel.writeInt(restaurantId)
        parcel.writeValue(totalAmount)
        parcel.writeValue(total)
        parcel.writeString(promoCode)
        parcel.writeValue(promoCodeDiscount)
        parcel.writeParcelable(specialOffer, flags)
        parcel.writeValue(specialOfferDiscount)
        parcel.writeValue(promoCodeDiscountAmount)
        parcel.writeParcelable(extraInfo, flags)
        parcel.writeString(notes)
        parcel.writeByte(if (paid) 1 else 0)
        parcel.writeSerializable(date)
        // The untyped Any? fields go last. The constructor reads them back in this same order
        // using this class's class loader.
        parcel.writeValue(delay)
        parcel.writeValue(deliveryAddress1)
        parcel.writeValue(deliveryAddress2)
        parcel.writeValue(deliveryAmount)
        parcel.writeValue(deliveryPhone)
        parcel.writeValue(paymentSubType)
    }

    /**
     * Returning 0 declares no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up
     * when it rebuilds an OrderHistory from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<OrderHistory> {
        override fun createFromParcel(parcel: Parcel): OrderHistory {
            return OrderHistory(parcel)
        }

        override fun newArray(size: Int): Array<OrderHistory?> {
            return arrayOfNulls(size)
        }
    }
}
