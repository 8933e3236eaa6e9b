/*
 * Prices a basket. A line's unit price comes from its size-matching level-one add-on item or the
 * item price, plus add-ons for the selected size, minus the item discount, times the quantity. The
 * line totals become the subtotal. applyDiscountsAndFees then takes off a qualifying special
 * offer, applies a promo code to the reduced value, and adds the payment fee. recalculateBasket
 * runs both stages, stamps the basket and saves it through AppSession. Lookups by equality and the
 * platform description sent with orders sit alongside.
 */
package com.jalnetro.jalnetro.basket

import android.content.Context
import android.os.Build
import com.jalnetro.jalnetro.addon.MenuAddOnHelper
import com.jalnetro.jalnetro.basket.model.BasketModel
import com.jalnetro.jalnetro.menu.model.MenuItemModel
import com.jalnetro.jalnetro.menu.display.PriceFormatter
import com.jalnetro.jalnetro.util.AppSession
import kotlin.math.roundToInt

class BasketPricing {

    companion object {

        /**
         * Builds the platformInfo string attached to every order: a fixed version and build, the
         * Android release and API level, and the device model and brand. String.format uses the
         * default locale here.
         */
        fun getPlatformInfo(): String {
            val platformInfo = StringBuilder()
            platformInfo.append(String.format("Version %s(build %d); ", "7.2.0", 721))
            platformInfo.append(String.format("Android %s, API %d; ", Build.VERSION.RELEASE, Build.VERSION.SDK_INT))
            platformInfo.append(String.format("Device Model: %s(%s) ", Build.MODEL, Build.BRAND))
            return platformInfo.toString()
        }

        /**
         * Writes subTotalPrice, the time stamp and the totals set by applyDiscountsAndFees, then
         * persists the basket. A null or empty item list returns early, so existing totals stay as
         * they were and nothing is saved.
         */
        fun recalculateBasket(context: Context, basket: BasketModel) {
            val items = basket.items
            if (items == null || items.isEmpty()) {
                return
            }

            var total = 0.0
            for (item in items) {
                //  calculate price
                var price = calculateItemUnitPrice(item)

                //  addons total
                val addons = item.addons
                if (addons != null && addons.isNotEmpty()) {
                    // Adds the add-on sum for the selected size; BasketItemUtils.getItemTotal
                    // calls the sum without a size instead.
                    price += MenuAddOnHelper.sumAddOnPricesForType(item.selectedSize, item)
                }

                //  price with discount
                price = PriceFormatter.discountPrice(price, item.discount)

                //  quantity
                val quantity = item.numberOfItemsInBasket

                //  add the line total
                total += quantity * price
            }

            //  set subTotal here
            basket.subTotalPrice = roundToCents(total)
            // The basket is saved after applyDiscountsAndFees sets totalPrice and the offer and
            // promo amounts.
            basket.basketTimeStamp = System.currentTimeMillis()

            //  finalize the basket
            applyDiscountsAndFees(basket)

            //  save changes
            AppSession.saveBasket(context, basket)
        }

        /**
         * The order of steps matters: the offer comes off the subtotal, the promo percent off what
         * remains, and then the fee is added. Example: subtotal 200.00 with a 10% offer and a
         * minimum of 100 gives maxAmount 20.00, leaving 180.00. A 5% promo gives amount 9.00,
         * leaving 171.00. A 2.50 fee ends at 173.50. Only offers with offerTypeId 2 take part.
         */
        fun applyDiscountsAndFees(basket: BasketModel) {
            //  apply discounts
            var priceValue = roundToCents(basket.subTotalPrice)

            //  check special-offer first
            val specialOffer = basket.specialOffer
            if (specialOffer != null && specialOffer.offerTypeId == 2) {
                // The minimum is compared with the rounded subtotal before any discount. A type-2
                // offer needs non-null minimumAmount and discountPercent, or this throws.
                if (priceValue >= specialOffer.minimumAmount!!) {
                    specialOffer.enabled = true
                    val value = applyPercentDiscount(priceValue, specialOffer.discountPercent!!)
                    // maxAmount stores the discount actually taken, rounded to cents.
                    specialOffer.maxAmount = roundToCents((priceValue - value).toFloat())

                    priceValue -= specialOffer.maxAmount!!
                } else {

                    //  don't remove the special-offer
                    //  could be reverted if basket value increases
                    specialOffer.enabled = false
                    // Keeping the offer but disabling it lets a later recalculation re-enable it.
                    // buildOrder sends the offer id only while enabled is true.
                    specialOffer.maxAmount = null
                }
            }

            //  apply promo-code next
            val promoCode = basket.promoCode
            if (promoCode != null && promoCode.discountPercent != null) {

                //  return value
                val value = applyPercentDiscount(priceValue, promoCode.discountPercent!!)
                // The promo discount is stored on the promo code, and buildOrder sends it as
                // promoCodeDiscountAmount.
                promoCode.amount = roundToCents((priceValue - value).toFloat())

                priceValue -= promoCode.amount!!
            }

            // A missing fee model or a null fee adds nothing.
            val paymentFee = basket.paymentFeeModel?.fee
            if (paymentFee != null) {

                //  add fee if has any
                priceValue += paymentFee
            }

            //  finalize basket total value
            basket.setTotalPrice(priceValue)
        }

        /**
         * Matches by equals and returns the first match's quantity, or 0 when nothing matches;
         * items must be non-null.
         */
        fun getItemQuantity(basket: BasketModel, item: MenuItemModel): Int {
            for (it in basket.items!!) {
                if (it == item) {
                    return it.numberOfItemsInBasket
                }
            }
            return 0
        }

        /**
         * Unit price plus size-matching add-ons, with no discount and no quantity applied, unlike
         * a line in recalculateBasket.
         */
        fun calculateItemPrice(item: MenuItemModel) : Double {
            //  calculate price
            var itemPrice = calculateItemUnitPrice(item)

            //  addons total
            val addons = item.addons
            if (!addons.isNullOrEmpty()) {
                itemPrice += MenuAddOnHelper.sumAddOnPricesForType(item.selectedSize, item)
            }

            return itemPrice
        }

        /**
         * Rounds to whole cents through Float, e.g. 12.344 becomes 1234.4, then 1234, then 12.34.
         */
        fun roundToCents(value: Double): Double {
            val cents = 0.01f
            return (value.toFloat() / cents).roundToInt() / 100.0
        }

        /**
         * Float overload used for the offer and promo amounts, which are converted to Float before
         * the call.
         */
        private fun roundToCents(value: Float): Double {
            val cents = 0.01f
            return (value / cents).roundToInt() / 100.0
        }

        /**
         * Keeps (100 - percent)% of the value: 180.00 at 5 gives 171.00, 0 keeps it whole and 100
         * gives 0.
         */
        private fun applyPercentDiscount(value: Double, percent: Int) : Double {
            return value * (100-percent) / 100.0
        }

        /**
         * Returns the basket's own instance equal to item, so changes to it affect the stored
         * line, or null when absent; items must be non-null.
         */
        fun findBasketItem(basket: BasketModel, item: MenuItemModel): MenuItemModel? {
            for (it in basket.items!!) {
                if (it == item) {
                    return it
                }
            }
            return null
        }

        /**
         * The first level-one group item whose orderBy equals selectedSize supplies the unit
         * price; with no match, item.price is used. A level-one group needs non-null addonItems,
         * and the matching item needs a price.
         */
        private fun calculateItemUnitPrice(item: MenuItemModel): Double {
            //  find "level_1" addons
            val addons = item.addons
            if (!addons.isNullOrEmpty()) {
                for (addOn in addons) {
                    if (addOn.isPriceLevelOne) {
                        val addOnItems = addOn.addonItems!!
                        for (addOnItem in addOnItems) {
                            if (addOnItem.orderBy == item.selectedSize) {

                                //  price from the "level_1" item
                                return addOnItem.price!!
                            }
                        }
                    }
                }
            }

            //  else return the default item price
            return item.price
        }
    }
}
