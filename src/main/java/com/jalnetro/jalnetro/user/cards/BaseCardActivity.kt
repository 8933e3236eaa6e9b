/*
 * Runs the add-card form of a payment screen and saves the entered card through Braintree. The add
 * button calls submitCard, which shows the progress bar and asks CardViewModel.loadClientToken for
 * a client token. CardSubmitCallback then builds a BraintreeFragment from that token and tokenizes
 * the card. NonceCallback passes the nonce to CardViewModel.saveCard, and CreditCardCallback hands
 * the saved card to the subclass's showCreditCard. Subclasses must bind progressBarLayout and
 * existingCardLayout in their own bindViews. Each onError and the null-token case hide the
 * progress bar and call showError with a code.
 */
package com.jalnetro.jalnetro.user.cards

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.braintreepayments.api.BraintreeFragment
import com.braintreepayments.api.Card
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener
import com.braintreepayments.api.models.CardBuilder
import com.braintreepayments.api.models.PaymentMethodNonce
import com.braintreepayments.cardform.OnCardFormSubmitListener
import com.braintreepayments.cardform.view.CardForm
import com.jalnetro.jalnetro.BaseActivity
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.model2.ClientToken
import com.jalnetro.jalnetro.model2.PaymentCard
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.util.BraintreeErrors
import com.jalnetro.jalnetro.view.DiscountDrawables

abstract class BaseCardActivity : BaseActivity(), OnCardFormSubmitListener {

    /**
     * Sent with the client-token request and stays 0 unless a subclass assigns it.
     */
    var restaurantId = 0
    protected lateinit var viewModel: CardViewModel

    /**
     * Assigned only in initBraintree, so reading it before a token has arrived throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var braintreeFragment: BraintreeFragment
    /**
     * This class never assigns existingCardLayout or progressBarLayout, so the subclass's
     * bindViews has to bind them before any flow touches them.
     */
    protected lateinit var existingCardLayout: LinearLayout
    protected lateinit var addCardLayout: LinearLayout
    protected lateinit var progressBarLayout: LinearLayout
    private lateinit var cardForm: CardForm
    private lateinit var addCardButton: Button

    /**
     * Hides the saved-card panel and shows the card form in its place.
     */
    protected fun showAddCardLayout() {
        existingCardLayout.visibility = View.GONE
        addCardLayout.visibility = View.VISIBLE
    }

    override fun bindViews() {
        super.bindViews()
        addCardLayout = findViewById(R.id.addCardLayout)
        cardForm = findViewById(R.id.cardForm)
        addCardButton = findViewById(R.id.addCardButton)
        // Requires the card number, expiry date and cardholder name, but not the CVV or postal
        // code, and then attaches the form to this activity.
        cardForm.cardRequired(true)
            .expirationRequired(true)
            .cvvRequired(false)
            .cardholderName(CardForm.FIELD_REQUIRED)
            .postalCodeRequired(false)
            .setup(this)
        // Form submission goes to onCardFormSubmit, which only updates the button, while the
        // button click itself goes to submitCard.
        cardForm.setOnCardFormSubmitListener(this)
    }

    override fun setListeners() {
        addCardButton.setOnClickListener { submitCard(this) }
    }

    /**
     * The add button stays enabled only while cardForm.isValid holds. Otherwise this calls
     * cardForm.validate(), disables the button and gives it the translucent background.
     */
    override fun onCardFormSubmit() {
        if (cardForm.isValid) {
            addCardButton.isEnabled = true
            addCardButton.background = buttonDrawable
        } else {
            cardForm.validate()
            addCardButton.isEnabled = false
            addCardButton.background = DiscountDrawables.getTranslucentDiscountBackground(this)
        }
    }

    override fun applyTheme() {
        addCardButton.background = buttonDrawable
    }

    /**
     * Builds a new drawable from DiscountDrawables on each read rather than caching one.
     */
    private val buttonDrawable: Drawable
        get() {
            return DiscountDrawables.getDiscountBackground(this)
        }

    abstract fun showCreditCard(creditCard: PaymentCard?)

    companion object {

        private fun handleCardError(activity: BaseCardActivity, code: Int) {
            activity.showError(code)
        }

        // Nothing happens while cardForm.isValid is false. Otherwise the steps are: loadClientToken
        // fetches a client token, a BraintreeFragment is built from it, the card is tokenized, and
        // the nonce is submitted.
        private fun submitCard(activity: BaseCardActivity) {
            val cardForm = activity.cardForm
            if (cardForm.isValid) {
                // Only the number, expiry and name are copied into the builder, so a CVV typed
                // into the form is not sent.
                val cardBuilder = CardBuilder()
                    .cardNumber(cardForm.cardNumber)
                    .expirationMonth(cardForm.expirationMonth)
                    .expirationYear(cardForm.expirationYear)
                    .cardholderName(cardForm.cardholderName)
                    .validate(false)

                // Stays visible through the whole asynchronous chain, and only the callbacks below
                // hide it again.
                activity.progressBarLayout.visibility = View.VISIBLE

                CardViewModel.loadClientToken(
                    activity, activity.restaurantId,
                    CardSubmitCallback(activity, cardBuilder)
                )
            }
        }

        fun initBraintree(activity: BaseCardActivity, clientToken: String) {
            // A new fragment is made for every token. The nonce listener is attached to it so that
            // tokenizing leads on to saveCard.
            activity.braintreeFragment = BraintreeFragment.newInstance(activity, clientToken)
            // Reads back the fragment assigned just above, so these two statements must stay in
            // this order.
            BraintreeErrors.attachErrorListener(activity, getBraintreeFragment(activity), "updateCreditCard", NonceCallback(activity))
        }

        fun getBraintreeFragment(activity: BaseCardActivity): BraintreeFragment {
            return activity.braintreeFragment
        }

        private fun creditCardCallback(activity: BaseCardActivity): ResponseListener<PaymentCard> {
            return CreditCardCallback(activity)
        }
    }

    private class CreditCardCallback(private val activity: BaseCardActivity) :
        ResponseListener<PaymentCard> {

        override fun onResponse(creditCard: PaymentCard) {
            activity.progressBarLayout.visibility = View.GONE
            activity.showCreditCard(creditCard)
        }

        override fun onError(code: Int) {
            activity.progressBarLayout.visibility = View.GONE
            handleCardError(activity, code)
        }
    }

    /**
     * The nonce goes to saveCard, and its result lands in CreditCardCallback, which hides the
     * progress bar.
     */
    private class NonceCallback(private val activity: BaseCardActivity) : PaymentMethodNonceCreatedListener {

        override fun onPaymentMethodNonceCreated(paymentMethodNonce: PaymentMethodNonce?) {
            // A null nonce makes the !! throw a NullPointerException before saveCard runs.
            val nonce = paymentMethodNonce!!.nonce
            CardViewModel.saveCard(
                activity, nonce,
                creditCardCallback(activity)
            )
        }
    }

    private class CardSubmitCallback(
        private val activity: BaseCardActivity,
        private val cardBuilder: CardBuilder
    ) : ResponseListener<ClientToken> {

        override fun onResponse(clientToken: ClientToken) {
            val token = clientToken.clientToken
            // A response without a token is reported as the fixed code 1001 instead of starting
            // tokenization.
            if (token != null) {
                initBraintree(activity, token)
                // Must run after initBraintree so that the fragment field and its nonce listener
                // are in place when tokenizing finishes.
                Card.tokenize(getBraintreeFragment(activity), cardBuilder)
            } else {
                activity.progressBarLayout.visibility = View.GONE
                handleCardError(activity, 1001)
            }
        }

        override fun onError(code: Int) {
            activity.progressBarLayout.visibility = View.GONE
            handleCardError(activity, code)
        }
    }
}
