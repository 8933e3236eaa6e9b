/*
 * Shows the user's saved payment card, or the add-card form when there is none, and lets the user
 * replace or delete it. onCreate starts the card request only when the ViewModel has no
 * paymentLiveData yet, so a retained ViewModel's LiveData is observed again without a second
 * request. CardLoadObserver hides the progress bar and sends each value either to showCreditCard
 * or to showError by its code. A delete goes through DeleteCardCallback, which on success clears
 * the cached card and shows the form. Two navigation views finish the screen with the result codes
 * -6 and -8.
 */
package com.jalnetro.jalnetro.user.cards

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.basket.CardHelper
import com.jalnetro.jalnetro.api.ApiManager
import com.jalnetro.jalnetro.api.service.ApiCalls
import com.jalnetro.jalnetro.model2.PaymentCard
import com.jalnetro.jalnetro.callback.VoidListener
import com.jalnetro.jalnetro.util.Tagged

class PaymentMethodsActivity : BaseCardActivity() {

    companion object {

        /**
         * Finishes with result code -6 and no data intent, and is triggered from backView.
         */
        fun finishWithCardRemoved(activity: PaymentMethodsActivity) {
            activity.setResult(-6, null)
            activity.finish()
        }

        private fun handleCardError(activity: PaymentMethodsActivity, code: Int) {
            activity.showError(code)
        }

        /**
         * After this, onBackPressed no longer returns to the card panel, because no card is
         * cached.
         */
        private fun clearCreditCard(activity: PaymentMethodsActivity) {
            activity.creditCard = null
        }

        private fun showAddCardForm(activity: PaymentMethodsActivity) {
            activity.showAddCardLayout()
        }

        private fun deleteCard(activity: PaymentMethodsActivity) {
            activity.progressBarLayout.visibility = View.VISIBLE
            // The delete goes through viewModel.deleteCard, and both DeleteCardCallback outcomes
            // hide the progress bar.
            CardViewModel.deleteCard(activity, DeleteCardCallback(activity))
        }

        /**
         * Finishes with result code -8 and no data intent, and is triggered from ordersView.
         */
        private fun finishWithCardDeleted(activity: PaymentMethodsActivity) {
            activity.setResult(-8, null)
            activity.finish()
        }
    }

    private lateinit var cardTypeTextView: TextView
    private lateinit var cardDescriptionTextView: TextView
    private lateinit var cardNumberTextView: TextView
    private lateinit var replaceCardTextView: TextView
    private lateinit var deleteTextView: TextView
    private lateinit var cardImageView: ImageView
    /**
     * Holds the last card passed to showCreditCard, even one whose result is false, and
     * onBackPressed relies on it.
     */
    private var creditCard: PaymentCard? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initLayout()

        // Falls back to 0 when the intent has no "restaurant_id" extra.
        restaurantId = intent.getIntExtra("restaurant_id", 0)

        viewModel = ViewModelProviders.of(this).get(CardViewModel::class.java)

        // Stays visible until CardLoadObserver receives a non-null value.
        progressBarLayout.visibility = View.VISIBLE

        if (viewModel.paymentLiveData == null) {
            viewModel.paymentLiveData = MutableLiveData()

            // The instance returned here is discarded.
            ApiManager.getInstance()
            ApiCalls.loadCreditCards(this, CardViewModel.CardResponseListener(viewModel))
        }

        (viewModel.paymentLiveData as MutableLiveData<Tagged<PaymentCard>>).observe(
            this,
            CardLoadObserver(this)
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_payment_methods
    }

    /**
     * super.bindViews binds the form views first, and then this method binds the layouts that the
     * base class leaves to subclasses.
     */
    override fun bindViews() {
        super.bindViews()
        progressBarLayout = findViewById(R.id.progressBarLayout)
        existingCardLayout = findViewById(R.id.existingCardLayout)
        replaceCardTextView = findViewById(R.id.replaceCardTextView)
        cardImageView = findViewById(R.id.cardImageView)
        cardTypeTextView = findViewById(R.id.cardTypeTextView)
        cardDescriptionTextView = findViewById(R.id.cardDescriptionTextView)
        cardNumberTextView = findViewById(R.id.cardNumberTextView)
        deleteTextView = findViewById(R.id.deleteItem)
    }


    override fun setListeners() {
        super.setListeners()
        val backIconImageView = findViewById<ImageView>(R.id.backIconImageView)
        backIconImageView.setOnClickListener { onBackPressed() }

        backView.setOnClickListener {
            finishWithCardRemoved(
                this
            )
        }
        replaceCardTextView.setOnClickListener { showAddCardForm(this) }
        deleteTextView.setOnClickListener { deleteCard(this) }

        ordersView.setOnClickListener { finishWithCardDeleted(this) }
    }

    @SuppressLint("SetTextI18n")
    override fun showCreditCard(creditCard: PaymentCard?) {
        this.creditCard = creditCard
        val card = this.creditCard
        // A missing card and a card whose result is false both lead to the add form.
        if (card == null || !card.result) {
            showAddCardLayout()
        } else {
            existingCardLayout.visibility = View.VISIBLE
            addCardLayout.visibility = View.GONE

            val context = this

            // Only "master-card" and "visa" get a label, and any other type leaves the text empty.
            cardTypeTextView.text = when (card.cardType) {
                "master-card" -> context.getString(R.string.master_card)
                "visa" -> context.getString(R.string.visa)
                else -> ""
            }

            val cardDrawable = ContextCompat.getDrawable(
                context,
                CardHelper.getCardIcon(card.cardType)
            )
            cardImageView.setImageDrawable(cardDrawable)

            // Throws if maskedNumber is null on a card whose result is true.
            val cardDigits = CardHelper.getLastFourDigits(card.maskedNumber!!)
            // If the helper returns 4242, the text reads (...4242).
            cardNumberTextView.text = "(...$cardDigits)"

            // Only the expired case writes the description, so otherwise it keeps whatever text
            // and color it already had.
            if (card.isExpired!!) {
                cardDescriptionTextView.text = getText(R.string.you_card_has_expired)
                cardDescriptionTextView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorError)
                )
            }
        }
    }

    /**
     * Back from the add form returns to the card panel when a card with a true result is cached;
     * otherwise the normal back handling runs.
     */
    override fun onBackPressed() {
        if (addCardLayout.visibility == View.VISIBLE) {
            val card = this.creditCard
            if (card != null && card.result) {
                showCreditCard(creditCard)
                return
            }
        }

        super.onBackPressed()
    }

    override fun applyTheme() {
        // super sets the add button's background before the profile tab is marked as selected.
        super.applyTheme()
        resetTabs()

        val profileImageView: ImageView = findViewById(R.id.profileImageView)
        val profileTextView: TextView = findViewById(R.id.profileTextView)
        selectTab(profileImageView, profileTextView, R.drawable.ic_user_alt_solid)
    }

    override fun trackScreen() {
        AnalyticsManager.getInstance().trackScreen("Payment methods screen")
        FirebaseTracker.getInstance().trackScreen(this, "Payment methods screen")
    }

    private class CardLoadObserver(private val activity: PaymentMethodsActivity) :
        Observer<Tagged<PaymentCard>?> {

        /**
         * A null value is ignored, so the progress bar stays visible.
         */
        override fun onChanged(cardTag: Tagged<PaymentCard>?) {
            if (cardTag != null) {
                activity.progressBarLayout.visibility = View.GONE

                val code = cardTag.code
                if (code == null) {
                    activity.showCreditCard(cardTag.value)
                } else {
                    handleCardError(activity, code)
                }
            }
        }
    }

    private class DeleteCardCallback(private val activity: PaymentMethodsActivity) :
        VoidListener() {

        /**
         * A successful delete empties the cached card, so onBackPressed from the form then leaves
         * the screen.
         */
        override fun onComplete() {
            activity.progressBarLayout.visibility = View.GONE
            clearCreditCard(activity)
            showAddCardForm(activity)
        }

        override fun onError(code: Int) {
            activity.progressBarLayout.visibility = View.GONE
            handleCardError(activity, code)
        }
    }
}
