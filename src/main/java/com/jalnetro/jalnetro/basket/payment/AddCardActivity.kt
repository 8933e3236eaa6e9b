/*
 * Collects card details through a Braintree CardForm and hands them back to the launching activity
 * as an activity result. The companion start launches it for a result and passes a flag; when that
 * flag is set, onCreate shows a banner that the user can tap to dismiss. The card number, expiry
 * and cardholder name are required, while CVV and postal code are not. Pressing the add button
 * returns a CardBuilder under "card_key" with RESULT_OK and finishes, but only when the form is
 * valid. The form's own submit callback enables or disables the button depending on validity.
 */
package com.jalnetro.jalnetro.basket.payment

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.braintreepayments.api.models.CardBuilder
import com.braintreepayments.cardform.OnCardFormSubmitListener
import com.braintreepayments.cardform.view.CardForm
import com.jalnetro.jalnetro.BaseLayoutActivity
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.view.DiscountDrawables

class AddCardActivity : BaseLayoutActivity(), OnCardFormSubmitListener {

    private lateinit var errorDialogText: TextView
    private lateinit var closeImageView: ImageView
    private lateinit var addCardButton: Button

    private lateinit var cardForm: CardForm

    private lateinit var errorDialogLayout: LinearLayout

    override fun getLayoutId(): Int = R.layout.add_card_activity

    override fun setListeners() {
        closeImageView.setOnClickListener { onBackPressed() }
        addCardButton.setOnClickListener { submitCard(this) }
    }

    override fun bindViews() {
        errorDialogLayout = findViewById(R.id.errorDialogLayout)
        errorDialogText = findViewById(R.id.errorDialogText)
        closeImageView = findViewById(R.id.closeIconImageView)
        cardForm = findViewById(R.id.cardForm)
        addCardButton = findViewById(R.id.addCardButton)

        // The builder is configured before setup, which receives this activity.
        cardForm.cardRequired(true)
                .expirationRequired(true)
                .cvvRequired(false)
                .cardholderName(CardForm.FIELD_REQUIRED)
                .postalCodeRequired(false).setup(this)
        // Routes the form's submit action to onCardFormSubmit below.
        cardForm.setOnCardFormSubmitListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The expired-card block below reads errorDialogLayout and errorDialogText, lateinit
        // fields assigned in bindViews; reading either before then throws
        // UninitializedPropertyAccessException.
        initLayout()

        // Defaults to false when the intent lacks the extra, so launching without start never
        // shows the banner.
        val isCardExpired = intent.getBooleanExtra(CARD_IS_EXPIRED_KEY, false)

        if (isCardExpired) {
            errorDialogLayout.visibility = View.VISIBLE

            val expiredText = getString(R.string.ops_your_card_is_expired)
            val naturalText = expiredText + "\n" + getString(R.string.please_add_new_card)

            val naturalSpannable = SpannableStringBuilder(naturalText)
            // The span runs from 0 to expiredText.length, so only the first line is bold. For
            // example, a 20-character expiredText bolds characters 0 to 19, and the newline and
            // second line stay plain. EXCLUSIVE_EXCLUSIVE keeps the span from growing over text
            // inserted at its edges.
            naturalSpannable.setSpan(StyleSpan(Typeface.BOLD), 0, expiredText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            errorDialogText.text = naturalSpannable

            errorDialogLayout.setOnClickListener {
                errorDialogLayout.visibility = View.GONE
            }
        }
    }

    override fun onCardFormSubmit() {
        // Once the button is disabled its click handler cannot fire, so it becomes usable again
        // only when this callback runs with a valid form.
        val formValid = cardForm.isValid

        if (formValid) {
            addCardButton.isEnabled = true
            addCardButton.background = buttonBackground
        } else {
            // validate() marks the invalid fields on screen before the button is greyed out.
            cardForm.validate()

            addCardButton.isEnabled = false
            addCardButton.background = DiscountDrawables.getTranslucentDiscountBackground(this)
        }
    }

    /**
     * Uses a getter rather than a stored value, so each read builds a fresh drawable from
     * DiscountDrawables.
     */
    private val buttonBackground: Drawable?
        get() {
            return DiscountDrawables.getDiscountBackground(this)
        }

    override fun applyTheme() {
        addCardButton.background = buttonBackground
    }

    override fun trackScreen() {
        AnalyticsManager.getInstance().trackScreen("Add card screen")
        FirebaseTracker.getInstance().trackScreen(this, "Add card screen")
    }

    private fun submitCard(activity: AddCardActivity) {
        // An invalid form makes the press do nothing, leaving the activity open.
        val formValid = activity.cardForm.isValid

        if (formValid) {
            val cardPayload = CardBuilder()
                    .cardNumber(activity.cardForm.cardNumber)
                    .expirationMonth(activity.cardForm.expirationMonth)
                    .expirationYear(activity.cardForm.expirationYear)
                    .cardholderName(activity.cardForm.cardholderName)
                    .validate(false)

            val result = Intent()
            // The Parcelable cast selects the Parcelable overload of putExtra, and the caller must
            // read the card back under the same "card_key" string.
            result.putExtra("card_key", cardPayload as Parcelable)
            activity.setResult(Activity.RESULT_OK, result)
            activity.finish()
        }
    }

    companion object {
        const val CARD_IS_EXPIRED_KEY = "card_is_expired_key"
        /**
         * Passed as the request code so the launching activity can recognise this screen's result.
         */
        const val ADD_CARD_REQUEST = 168

        fun start(activity: Activity, isCardExpired: Boolean) {
            val intent = Intent(activity, AddCardActivity::class.java)
            intent.putExtra(CARD_IS_EXPIRED_KEY, isCardExpired)
            activity.startActivityForResult(intent, ADD_CARD_REQUEST)
        }
    }
}
