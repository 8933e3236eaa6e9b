// Stand-in for the Braintree card-payment client's request and result models (billing, not rebuilt).
package com.braintreepayments.api.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Only carries the nonce string; Braintree's PaymentMethodNonce is an abstract Parcelable that
 * also reports a description and whether it is the default method.
 */
open class PaymentMethodNonce(val nonce: String)

class CardBuilder() : Parcelable {
    var cardNumber: String? = null
    var expirationMonth: String? = null
    var expirationYear: String? = null
    var cardholderName: String? = null
    var cvv: String? = null
    var validate = true

    fun cardNumber(value: String?) = apply { cardNumber = value }
    fun expirationMonth(value: String?) = apply { expirationMonth = value }
    fun expirationYear(value: String?) = apply { expirationYear = value }
    fun cardholderName(value: String?) = apply { cardholderName = value }
    fun cvv(value: String?) = apply { cvv = value }
    fun validate(value: Boolean) = apply { validate = value }

    constructor(parcel: Parcel) : this() {
        cardNumber = parcel.readString()
        expirationMonth = parcel.readString()
        expirationYear = parcel.readString()
        cardholderName = parcel.readString()
        cvv = parcel.readString()
        validate = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cardNumber)
        parcel.writeString(expirationMonth)
        parcel.writeString(expirationYear)
        parcel.writeString(cardholderName)
        parcel.writeString(cvv)
        parcel.writeByte(if (validate) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CardBuilder> {
        override fun createFromParcel(parcel: Parcel) = CardBuilder(parcel)
        override fun newArray(size: Int) = arrayOfNulls<CardBuilder>(size)
    }
}

class ThreeDSecureLookup(val nonce: String?)

/**
 * Holds only a phone number and given name, whereas Braintree's postal address also takes street,
 * locality, region and postal code.
 */
class ThreeDSecurePostalAddress {
    var phoneNumber: String? = null
    var givenName: String? = null
    fun phoneNumber(value: String?) = apply { phoneNumber = value }
    fun givenName(value: String?) = apply { givenName = value }
}

class ThreeDSecureAdditionalInformation {
    var shippingAddress: ThreeDSecurePostalAddress? = null
    fun shippingAddress(value: ThreeDSecurePostalAddress?) = apply { shippingAddress = value }
}

class ThreeDSecureRequest {
    var nonce: String? = null
    var amount: String? = null
    var email: String? = null
    var billingAddress: ThreeDSecurePostalAddress? = null
    var additionalInformation: ThreeDSecureAdditionalInformation? = null
    var versionRequested: String? = null
    fun nonce(value: String?) = apply { nonce = value }
    fun amount(value: String?) = apply { amount = value }
    fun email(value: String?) = apply { email = value }
    fun billingAddress(value: ThreeDSecurePostalAddress?) = apply { billingAddress = value }
    fun additionalInformation(value: ThreeDSecureAdditionalInformation?) = apply { additionalInformation = value }
    fun versionRequested(value: String?) = apply { versionRequested = value }
}
