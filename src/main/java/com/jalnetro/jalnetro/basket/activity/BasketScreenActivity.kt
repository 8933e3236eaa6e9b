/*
 * Runs the basket screen that subclasses build on: it binds the views, shows the totals, special
 * offer, promo code, service fee and pickup time, and drives one checkout button through the steps
 * held in checkoutStep. Step 0 sends the user to login, step 1 opens the payment screen and step 2
 * places the order with the chosen payment fee. The button label, set by clear(), and the action,
 * chosen by submitOrder(), both read checkoutStep, so the two stay in line. Subclasses provide
 * payment processing, the menu, the time picker, basket refresh and the login check through the
 * abstract hooks. basket and restaurant must be set before most pricing, time and checkout methods
 * run, because these methods dereference them with !! or as lateinit.
 */
package com.jalnetro.jalnetro.basket.activity

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.BaseLayoutActivity
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.basket.BasketPricing
import com.jalnetro.jalnetro.basket.OrderViewModel
import com.jalnetro.jalnetro.basket.time.TimePickerListener
import com.jalnetro.jalnetro.basket.model.BasketModel
import com.jalnetro.jalnetro.basket.payment.PaymentHelper
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.data.model.RestaurantListModel
import com.jalnetro.jalnetro.dialog.AddCommentDialog
import com.jalnetro.jalnetro.dialog.AddPromoCodeDialog
import com.jalnetro.jalnetro.model.PaymentFee
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.model2.PaymentCard
import com.jalnetro.jalnetro.user.login.LoginActivity
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.TimestampUtils
import com.jalnetro.jalnetro.util.Localization
import com.jalnetro.jalnetro.view.AwesomeIconFont
import com.jalnetro.jalnetro.view.DiscountDrawables

/**
 * Acts as the TimePickerListener itself, so a chosen time comes back through onTimeSelected.
 */
abstract class BasketScreenActivity : BaseLayoutActivity(), TimePickerListener {
    protected var pickUpLabel: TextView? = null
    /**
     * Takes the values 0, 1 or 2. hasCompleteUser only raises it to 1 and never lowers it, and
     * choosing a payment sets it to 2. With any other value clear() leaves the label unchanged and
     * submitOrder does nothing.
     */
    protected var checkoutStep = 0

    @JvmField
    protected var viewModel: OrderViewModel? = null

    /**
     * Reading this before a subclass assigns it throws. clear() reads it only in step 2, so the
     * call from onCreate at step 0 or 1 does not touch it.
     */
    protected lateinit var basket: BasketModel

    @JvmField
    protected var user: UserAccount? = null
    var restaurant: RestaurantListModel? = null

    @JvmField
    protected var loggedIn = false

    protected lateinit var checkoutButtonLayout: LinearLayout

    protected lateinit var progressBarLayout: LinearLayout

    protected lateinit var includeVATLabel: TextView

    @JvmField
    protected var basketCommentTextView: TextView? = null

    protected lateinit var basketItemsRecyclerView: RecyclerView

    @JvmField
    protected var specialOfferTitle: TextView? = null
    protected lateinit var toolbarRestaurantName: TextView

    @JvmField
    protected var subtotalTextView: TextView? = null

    @JvmField
    protected var totalTextView: TextView? = null

    @JvmField
    protected var serviceFeeAmount: TextView? = null

    @JvmField
    protected var specialOfferAmount: TextView? = null

    @JvmField
    protected var deliveryTimeTextView: TextView? = null

    @JvmField
    protected var addCommentTextView: TextView? = null

    /**
     * Must be filled before findPaymentType runs, because it is dereferenced with !!.
     */
    @JvmField
    var paymentTypes: ArrayList<PaymentFee>? = null
    /**
     * Assigned only by selectCreditCard.
     */
    protected lateinit var creditCard: PaymentCard

    @JvmField
    protected var specialOfferTextView: TextView? = null

    @JvmField
    protected var specialOfferLayout: LinearLayout? = null

    @JvmField
    protected var specialOfferAddMore: TextView? = null
    private var addPromoCodeTextView: TextView? = null
    private var pickTimeLayout: LinearLayout? = null
    private var basketComment: LinearLayout? = null
    private var basketPriceTextView: TextView? = null
    private var backIconImageView: ImageView? = null
    private var addMoreFromMenuLayout: LinearLayout? = null

    /**
     * Gates checkout. While this is false, submitOrder does nothing and the checkout tap calls
     * setLoggedIn instead of logging the event and checking the login.
     */
    @JvmField
    protected var confirmBasket = true
    /**
     * Order matters here: the layout must exist before hasCompleteUser, because clear() looks up
     * basketTextView. viewModel is fetched last, so it is still null during those two calls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        hasCompleteUser()
        viewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java)
    }

    /**
     * Reloads the profile on every call. The user counts as complete when the name is non-empty,
     * the calling code is non-null and the phone is non-empty. For example, a name with an empty
     * phone returns false and leaves checkoutStep unchanged. A complete user at step 2 stays at
     * step 2 because of maxOf.
     */
    fun hasCompleteUser(): Boolean {
        user = AppSession.loadProfile(this)
        if (user != null) {
            val callingCode = user!!.callingCode
            val phone = user!!.phone
            if (!TextUtils.isEmpty(user!!.name) && callingCode != null && !TextUtils.isEmpty(
                    phone
                )
            ) {
                checkoutStep = maxOf(checkoutStep, 1)
            }
        }
        // Runs whether or not the user is complete, so the label always matches the current step.
        clear()
        return user != null &&
                !TextUtils.isEmpty(user!!.name) &&
                user!!.callingCode != null &&
                !TextUtils.isEmpty(user!!.phone)
    }


    /**
     * Sets the checkout button label for the current step. Step 2 places the payment name, looked
     * up from the fee model's subType, into the place_order text. The name stays null when there
     * is no fee model or no subType.
     */
    private fun clear() {
        val basketTextView = findViewById<TextView>(R.id.basketTextView)
        when (checkoutStep) {
            0 -> basketTextView.setText(R.string.checkout)
            1 -> basketTextView.setText(R.string.continue_with_payment)
            2 -> {
                var paymentName: String? = null
                val paymentFeeModel = basket!!.paymentFeeModel
                if (paymentFeeModel != null) {
                    val subType = paymentFeeModel.subType
                    if (subType != null) {
                        paymentName = PaymentHelper.getPaymentName(this, subType)
                    }
                }
                val totalText = String.format(
                    getString(R.string.place_order),
                    paymentName
                )
                basketTextView.text = totalText
            }
        }
    }

    /**
     * Expects bindViews to have run, since every view field here is dereferenced with !!.
     */
    override fun setListeners() {
        backIconImageView!!.setOnClickListener { onBackPressed() }
        addMoreFromMenuLayout!!.setOnClickListener { openMenu() }
        // refreshBasket runs as soon as showPickTimeDialog returns. The chosen time arrives
        // separately through onTimeSelected.
        pickTimeLayout!!.setOnClickListener {
            showPickTimeDialog()
            refreshBasket()
        }
        checkoutButtonLayout!!.setOnClickListener { checkout(this) }
        addCommentTextView!!.setOnClickListener { showCommentDialog(this) }
        // Promo codes need a complete profile; otherwise the user goes to login through
        // requestLogin.
        addPromoCodeTextView!!.setOnClickListener {
            if (hasCompleteUser()) {
                showPromoCodeDialog()
            } else {
                requestLogin(this)
            }
        }
        basketComment!!.setOnClickListener { showCommentDialog(this) }
        val specialOfferAddMoreFromMenu =
            findViewById<LinearLayout>(R.id.addMoreFromMenuSpecialOfferLayout)
        specialOfferAddMoreFromMenu.setOnClickListener { openMenu() }
    }

    /**
     * Does nothing when no restaurant is set. The dialog gets the restaurant id in its arguments
     * under the key "restaurant_idl".
     */
    protected fun showPromoCodeDialog() {
        val restaurant = restaurant
        if (restaurant != null) {
            val restaurantID = restaurant.restaurantId
            val promoCodeDialog = AddPromoCodeDialog()
            val args = Bundle()
            args.putInt("restaurant_idl", restaurantID)
            promoCodeDialog.arguments = args
            promoCodeDialog.show(supportFragmentManager, "AddPromoCodeDialog")
        }
    }

    /**
     * Does nothing when confirmBasket is false or validateTime fails. At step 2 it does nothing
     * while no payment fee model is set.
     */
    protected fun submitOrder() {
        if (confirmBasket) {
            if (!validateTime()) return
            when (checkoutStep) {
                // Passes 129 as the login code. requestLogin passes 131 instead.
                0 -> startLoginActivity(129)
                1 -> openPaymentScreen()
                2 -> basket!!.paymentFeeModel?.let { processPayment(it) }
            }
        }
    }

    /**
     * Throws if restaurant has not been set, because of the !!.
     */
    protected fun startLoginActivity(resultCode: Int) {
        LoginActivity.start(
            this,
            restaurant!!.location,
            resultCode
        )
    }

    // The order can go on only when a time other than a lone "ASAP" entry is offered
    private fun validateTime(): Boolean {
        // Worked cases: null gives false, ["ASAP"] gives false, ["ASAP", "12:30"] gives true, and
        // an empty list gives true because its size is 0, not 1.
        val times = restaurant!!.takeawayTimes
        return times != null && (times.size != 1 ||
                !TextUtils.equals(getString(R.string.asap), times[0]))
    }

    /**
     * Assigns the view fields, including the lateinit ones, that setListeners, applyTheme and the
     * pricing methods dereference later.
     */
    override fun bindViews() {
        basketCommentTextView = findViewById(R.id.basketCommentTextView)
        specialOfferAddMore = findViewById(R.id.specialOfferAddMore)
        includeVATLabel = findViewById(R.id.includeVATLabel)
        specialOfferAmount = findViewById(R.id.specialOfferAmount)
        specialOfferTextView = findViewById(R.id.specialOfferTextView)
        specialOfferTitle = findViewById(R.id.specialOfferTitle)
        specialOfferLayout = findViewById(R.id.specialOfferLayout)
        pickUpLabel = findViewById(R.id.pickUpLabel)
        checkoutButtonLayout = findViewById(R.id.checkoutButtonLayout)
        progressBarLayout = findViewById(R.id.progressBarLayout)
        basketComment = findViewById(R.id.basketComment)
        totalTextView = findViewById(R.id.totalTextView)
        serviceFeeAmount = findViewById(R.id.serviceFeeAmount)
        basketPriceTextView = findViewById(R.id.basketPriceTextView)
        subtotalTextView = findViewById(R.id.subtotalTextView)
        pickTimeLayout = findViewById(R.id.pickTimeLayout)
        backIconImageView = findViewById(R.id.backIconImageView)
        toolbarRestaurantName = findViewById(R.id.toolbarRestaurantName)
        addCommentTextView = findViewById(R.id.addCommentTextView)
        addMoreFromMenuLayout = findViewById(R.id.addMoreFromMenuLayout)
        deliveryTimeTextView = findViewById(R.id.deliveryTimeTextView)
        addPromoCodeTextView = findViewById(R.id.addPromoCodeTextView)
        basketItemsRecyclerView = findViewById(R.id.basketItemsRecyclerView)
        // A RecyclerView lays out no rows without a layout manager, so this sets a vertical list.
        basketItemsRecyclerView!!.layoutManager = LinearLayoutManager(this)
        val parentLayout = findViewById<View>(R.id.basketParentLayout)
        setupParentLayout(parentLayout)
    }

    /**
     * Called from submitOrder at step 2 with the basket's fee model.
     */
    abstract fun processPayment(paymentFeeModel: PaymentFee)
    /**
     * Called from submitOrder at step 1.
     */
    abstract fun openPaymentScreen()
    /**
     * Called after the pickup-time row is tapped.
     */
    abstract fun refreshBasket()
    /**
     * Stores the comment in the basket and swaps two views. An empty comment shows the "add
     * comment" prompt and hides the comment box. A non-empty comment hides the prompt and shows
     * the text, so exactly one of the two is visible.
     */
    protected fun setBasketComment(comment: String) {
        basket.setComment(comment)
        if (TextUtils.isEmpty(comment)) {
            addCommentTextView!!.visibility = View.VISIBLE
            basketComment!!.visibility = View.GONE
        } else {
            addCommentTextView!!.visibility = View.GONE
            basketComment!!.visibility = View.VISIBLE
            basketCommentTextView!!.text = comment
        }
    }

    abstract fun showPickTimeDialog()
    /**
     * Saves the chosen time into the basket and session before building the label. When the time
     * equals the ASAP text and takeawayTimes has a second entry, that entry is added as an
     * estimate. For example, "ASAP" with ["ASAP", "12:30"] becomes "ASAP (<estimated> 12:30)", and
     * the preorder label is added if TimestampUtils reports a pre-order.
     */
    final override fun onTimeSelected(time: String, submitOrder: Boolean) {
        basket.setSelectedTime(time)
        AppSession.saveBasket(this, basket!!)
        var text = time
        if (TextUtils.equals(getString(R.string.asap), time)) {
            var estimated = ""
            val times = restaurant?.takeawayTimes
            if (times != null && times.size > 1) {
                // Only index 1 is read; any later entries are ignored.
                estimated = times[1]
            }
            // With fewer than two times, estimated stays empty and no suffix is added.
            if (!estimated.isBlank()) {
                text += estimatedSuffix(estimated)
            }
        }
        if (TimestampUtils.isPreOrder(this, restaurant)) {
            text += " ${resources.getString(R.string.preorder_label)}"
        }
        // text always begins with time, so the spans in getString cover exactly the time part of
        // the label.
        deliveryTimeTextView!!.text = getString(text, time)
        // refreshDeliveryTime passes false, so only a picker result that asks for submission
        // continues to the order.
        if (submitOrder) submitOrder()
    }

    // Shows the text with the selected time part bold and enlarged
    private fun getString(text: String, time: String): SpannableStringBuilder {
        // The spans run from 0 to time.length, which relies on the caller passing text that starts
        // with time. SPAN_EXCLUSIVE_EXCLUSIVE stops text inserted at either edge from taking on
        // the bold style or the larger size.
        val builder = SpannableStringBuilder(text)
        builder.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            time.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(
            AbsoluteSizeSpan(
                resources.getDimensionPixelSize(R.dimen.largeTextSize)
            ), 0, time.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return builder
    }

    /**
     * Produces " (" + the estimated label + " " + value + ")", with a leading space so it can be
     * appended straight after the time.
     */
    private fun estimatedSuffix(estimated: String): String {
        return " (" + getString(R.string.estimated) + " " + estimated + ")"
    }

    abstract fun openMenu()
    /**
     * Formats with the currencyCode argument. The promo amount and service fee are formatted with
     * restaurant.location instead. Only offers whose offerTypeId is 2 update the offer amount and
     * title; other offers leave those views as they were.
     */
    protected fun updateTotals(basket: BasketModel, currencyCode: String) {
        val totalPrice = Localization.formatPrice(basket.totalPrice, currencyCode, true)
        val subtotal = Localization.formatPrice(basket.subTotalPrice, currencyCode, true)
        subtotalTextView!!.text = subtotal
        totalTextView!!.text = totalPrice
        basketPriceTextView!!.text = totalPrice
        val offerModel = basket.specialOffer
        if (offerModel != null) {
            if (offerModel.offerTypeId == 2) {
                val maxAmount = offerModel.maxAmount
                if (maxAmount != null) {
                    specialOfferAmount!!.text = Localization.formatPrice(
                        -maxAmount, currencyCode, true
                    )
                }
                val discountPercent = offerModel.discountPercent
                if (discountPercent != null) {
                    val titleText = String.format(
                        getString(R.string.specialOffer), discountPercent
                    )
                    specialOfferTextView!!.text = titleText
                }
            }
        }
        val promoCodeLayout = findViewById<LinearLayout>(R.id.promoCodeLayout)
        // Reads the basket field, not the basket parameter.
        val promoCodeModel = this.basket!!.promoCode
        if (promoCodeModel != null) {
            // An applied promo code replaces the add-promo prompt with the promo row; with no
            // code, the prompt comes back.
            addPromoCodeTextView!!.visibility = View.GONE
            promoCodeLayout.visibility = View.VISIBLE
            val textView = findViewById<TextView>(R.id.promoCodeTitle)
            val titleText = String.format(
                getString(R.string.promoCodeTitle),
                promoCodeModel.discountPercent
            )
            textView.text = titleText
            val amount = promoCodeModel.amount
            if (amount != null) {
                val amountView = findViewById<TextView>(R.id.promoCodeAmount)
                // The amount is negated so it shows as a deduction, as with the special offer.
                amountView.text = Localization.formatPrice(-amount, restaurant!!.location, true)
            }
        } else {
            addPromoCodeTextView!!.visibility = View.VISIBLE
            promoCodeLayout.visibility = View.GONE
        }
        // The service fee row is refreshed last, on every totals update.
        updateServiceFee()
    }

    protected fun updateServiceFee() {
        // With no fee model, or a null fee, the service fee row keeps whatever visibility it had
        // before.
        val paymentFeeModel = basket!!.paymentFeeModel
        if (paymentFeeModel != null) {
            val fee = paymentFeeModel.fee
            if (fee != null) {
                // Only a positive fee makes the service fee row visible; a zero or negative fee
                // hides it.
                val serviceFeeLayout = findViewById<LinearLayout>(R.id.serviceFeeLayout)
                if (fee > 0) {
                    serviceFeeLayout.visibility = View.VISIBLE
                    serviceFeeAmount!!.text = Localization.formatPrice(
                        fee, restaurant!!.location,
                        true
                    )
                } else {
                    serviceFeeLayout.visibility = View.GONE
                }
            }
        }
    }

    final override fun getLayoutId(): Int = R.layout.activity_basket_screen

    /**
     * Restores both clickability and the full accent color that disableCheckout dimmed.
     */
    protected fun enableCheckout() {
        checkoutButtonLayout!!.isEnabled = true
        checkoutButtonLayout!!.setBackgroundColor(AppSession.getAccentColor(this))
    }

    protected fun disableCheckout() {
        checkoutButtonLayout!!.isEnabled = false
        // setAlphaComponent takes alpha on a 0–255 scale, so 80 draws the accent color mostly
        // transparent to mark the button as disabled.
        checkoutButtonLayout!!.setBackgroundColor(
            ColorUtils.setAlphaComponent(
                AppSession.getAccentColor(
                    this
                ), 80
            )
        )
    }

    /**
     * Colors are read from AppSession each time this runs. The pickup background and the offer
     * icon are tinted drawables, not plain color fills.
     */
    final override fun applyTheme() {
        val accentColor = AppSession.getAccentColor(this)
        val offerTextColor = AppSession.getOfferTextColor(this)
        val darkPrimaryColor = AppSession.getDarkPrimaryColor(this)
        checkoutButtonLayout!!.setBackgroundColor(AppSession.getAccentColor(this))
        val pickupBackground = findViewById<LinearLayout>(R.id.pickUpBackground)
        pickupBackground.background = DiscountDrawables.createTintedDrawable(
            this,
            R.drawable.rounded_discount_price_background, accentColor
        )
        val specialOfferIcon = findViewById<ImageView>(R.id.specialOfferIcon)
        specialOfferIcon.setImageDrawable(
            DiscountDrawables.createTintedDrawable(
                this,
                R.drawable.ic_gifts_light, darkPrimaryColor
            )
        )
        pickUpLabel!!.setTextColor(offerTextColor)
        val basketTextView = findViewById<TextView>(R.id.basketTextView)
        basketTextView.setTextColor(offerTextColor)
        val basketPriceTextView = findViewById<TextView>(R.id.basketPriceTextView)
        basketPriceTextView.setTextColor(offerTextColor)
        val addMoreFromMenuSpecialOfferIcon =
            findViewById<AwesomeIconFont>(R.id.specialOfferAddMoreIcon)
        addMoreFromMenuSpecialOfferIcon.setTextColor(darkPrimaryColor)
        specialOfferAddMore!!.setTextColor(darkPrimaryColor)
        specialOfferTitle!!.setTextColor(darkPrimaryColor)
        val addMoreFromMenuSpecialOffer = getString(R.string.add_more_from_menu_special_offer)
        val addMoreFromMenuSpecialOfferText = SpannableStringBuilder(addMoreFromMenuSpecialOffer)
        // The underline spans the whole string, so the entire "add more" text looks like a link.
        addMoreFromMenuSpecialOfferText.setSpan(
            UnderlineSpan(),
            0,
            addMoreFromMenuSpecialOffer.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        specialOfferAddMore!!.text = addMoreFromMenuSpecialOfferText
        val specialOfferLayout = findViewById<LinearLayout>(R.id.specialOfferLayout)
        specialOfferLayout.setBackgroundColor(AppSession.getLightPrimaryColor(this))
    }

    /**
     * The payment is applied and the totals are recalculated before the step changes, so clear()
     * builds the step 2 label from the new fee model's subType.
     */
    protected fun selectPaymentType(paymentFeeModel: PaymentFee) {
        applyPaymentType(paymentFeeModel)
        checkoutStep = 2
        clear()
    }

    protected fun selectCreditCard(creditCard: PaymentCard) {
        this.creditCard = creditCard
        // Throws if the card has no cardType. findPaymentType also throws if paymentTypes is still
        // null.
        val model = findPaymentType(creditCard.cardType!!)
        applyPaymentType(model)
        checkoutStep = 2
        clear()
    }

    /**
     * Stores the fee model, has BasketPricing recalculate the prices, then redraws the totals
     * using the restaurant location as the currency argument. A null model is passed through to
     * the basket unchanged.
     */
    private fun applyPaymentType(paymentFeeModel: PaymentFee?) {
        basket.setPaymentFeeModel(paymentFeeModel)
        BasketPricing.recalculateBasket(this, basket!!)
        updateTotals(basket!!, restaurant!!.location)
    }

    /**
     * Delegates the match between cardType and a fee entry to PaymentHelper.
     */
    protected fun findPaymentType(cardType: String): PaymentFee {
        return PaymentHelper.findPaymentMethod(paymentTypes!!, cardType)
    }

    /**
     * Reapplies the saved time, or falls back to the first takeaway time. It never submits the
     * order. When there is neither a saved time nor any takeaway time, the label is left
     * unchanged.
     */
    protected fun refreshDeliveryTime() {
        val selectedTime = basket!!.selectedTime
        if (!selectedTime.isNullOrEmpty()) {
            onTimeSelected(selectedTime, false)
        } else {
            val times = restaurant!!.takeawayTimes
            if (times != null && !times.isEmpty()) {
                onTimeSelected(times[0], false)
            }
        }
    }

    /**
     * Called from checkout, with the current loggedIn flag, when confirmBasket is false.
     */
    abstract fun setLoggedIn(addCard: Boolean)

    companion object {
        // Opens login with code 131, distinct from the 129 that submitOrder uses.
        private fun requestLogin(activity: BasketScreenActivity) {
            activity.startLoginActivity(131)
        }

        // When confirmBasket is true, it logs the tap to both trackers and asks the subclass for
        // the login state. submitOrder runs on a false response or on an error. A true response
        // does nothing here.
        private fun checkout(activity: BasketScreenActivity) {
            if (activity.confirmBasket) {
                AnalyticsManager.getInstance()
                    .logEvent("Confirm basket", "Navigation", "Checkout tapped")
                FirebaseTracker.getInstance().logEventSanitized("Confirm basket")
                activity.checkLoggedIn(object : ResponseListener<Boolean> {
                    override fun onResponse(loggedIn: Boolean) {
                        if (!loggedIn) {
                            activity.submitOrder()
                        }
                    }

                    override fun onError(message: Int) {
                        activity.submitOrder()
                    }
                })
                // Returning here keeps setLoggedIn for the case where confirmBasket is false.
                return
            }
            activity.setLoggedIn(activity.loggedIn)
        }

        // Passes the basket's current comment to the dialog under the key "comment", so the dialog
        // can start from the existing text.
        private fun showCommentDialog(activity: BasketScreenActivity) {
            val comment = activity.basket!!.comment
            val commentDialog = AddCommentDialog()
            val args = Bundle()
            args.putString("comment", comment)
            commentDialog.arguments = args
            commentDialog.show(activity.supportFragmentManager, "AddCommentDialog")
        }
    }

    /**
     * Reports through the listener; checkout reacts to a false response and to onError.
     */
    abstract fun checkLoggedIn(responseListener: ResponseListener<Boolean>)
}
