/*
 * Base activity for checkout screens that drives two slide-up panels over the basket: a
 * payment-method picker and a three-box CVV entry. Subclasses call showPaymentMethods to open the
 * picker, and they get onCardOnlyPayment instead when plain card payment is the only choice and no
 * saved card is given. Picking the saved card hides the picker and passes the card to
 * selectCreditCard. The CVV boxes pass focus forward one digit at a time, and onCvvEntered fires
 * once each box holds one character.
 */
package com.jalnetro.jalnetro.basket.activity

import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.basket.CardHelper
import com.jalnetro.jalnetro.basket.payment.AddCardActivity
import com.jalnetro.jalnetro.basket.payment.PaymentHelper
import com.jalnetro.jalnetro.basket.payment.PaymentTypeAdapter
import com.jalnetro.jalnetro.basket.payment.PaymentTypeListener
import com.jalnetro.jalnetro.model.PaymentFee
import com.jalnetro.jalnetro.model2.PaymentCard
import com.jalnetro.jalnetro.slideUp
import com.jalnetro.jalnetro.util.SimpleTextWatcher

/**
 * Each lateinit view below is assigned in bindViews, so it must run before setListeners or any
 * panel method reads these fields.
 */
abstract class PaymentCardActivity : BasketErrorDialogActivity(), PaymentTypeListener {

    private lateinit var recentCardView: CardView
    private lateinit var recentPaymentLayout: LinearLayout
    private lateinit var recentCardTypeTextView: TextView
    private lateinit var recentCardNumberTextView: TextView
    private lateinit var recentCardImage: ImageView
    private lateinit var enterCvvLayoutView: RelativeLayout
    private lateinit var enterCvvDialogView: LinearLayout

    private lateinit var enterCvvFirstTextInputView: TextInputLayout
    private lateinit var enterCvvSecondTextInputView: TextInputLayout
    private lateinit var enterCvvThirdTextInputView: TextInputLayout

    private lateinit var selectPaymentDialogView: LinearLayout
    private lateinit var selectPaymentLayoutView: RelativeLayout
    private lateinit var cancelSelectPaymentTextView: TextView
    private lateinit var cancelEnterCvvTextView: TextView
    private lateinit var paymentMethodsRecyclerView: RecyclerView

    /**
     * Fired from any of the three CVV watchers, so it can run more than once if the boxes are
     * edited again after being filled.
     */
    abstract fun onCvvEntered()
    abstract fun onCardOnlyPayment()

    /**
     * Read-only accessors expose the panels and CVV boxes to subclasses without letting them
     * reassign the bound views.
     */
    protected val enterCvvLayout: RelativeLayout get() = enterCvvLayoutView
    protected val enterCvvDialog: LinearLayout get() = enterCvvDialogView
    protected val enterCvvFirstTextInput: TextInputLayout get() = enterCvvFirstTextInputView
    protected val enterCvvSecondTextInput: TextInputLayout get() = enterCvvSecondTextInputView
    protected val enterCvvThirdTextInput: TextInputLayout get() = enterCvvThirdTextInputView
    protected val selectPaymentLayout: RelativeLayout get() = selectPaymentLayoutView
    protected val selectPaymentDialog: LinearLayout get() = selectPaymentDialogView

    /**
     * Final so subclasses cannot skip this binding; the super call binds the parent's views first.
     */
    final override fun bindViews() {
        super.bindViews()
        recentCardView = findViewById(R.id.recentCardView)
        recentPaymentLayout = findViewById(R.id.recentPaymentLayout)
        recentCardTypeTextView = findViewById(R.id.recentCardTypeTextView)
        recentCardNumberTextView = findViewById(R.id.recentCardNumberTextView)
        recentCardImage = findViewById(R.id.recentCardImage)
        enterCvvLayoutView = findViewById(R.id.enterCvvLayout)
        enterCvvDialogView = findViewById(R.id.enterCvvDialog)
        enterCvvFirstTextInputView = findViewById(R.id.enterCvvFirstTextInput)
        enterCvvSecondTextInputView = findViewById(R.id.enterCvvSecondTextInput)
        enterCvvThirdTextInputView = findViewById(R.id.enterCvvThirdTextInput)

        selectPaymentDialogView = findViewById(R.id.selectPaymentDialog)
        selectPaymentLayoutView = findViewById(R.id.selectPaymentLayout)
        cancelSelectPaymentTextView = findViewById(R.id.cancelSelectPaymentTextView)
        cancelEnterCvvTextView = findViewById(R.id.cancelEnterCvvTextView)
        paymentMethodsRecyclerView = findViewById(R.id.paymentMethodsRecyclerView)
        paymentMethodsRecyclerView.layoutManager = LinearLayoutManager(this)
        paymentMethodsRecyclerView.setHasFixedSize(true)
        // Both overlays start INVISIBLE, and showDialog later makes them VISIBLE before sliding
        // the inner panel up.
        selectPaymentLayoutView.visibility = View.INVISIBLE
        enterCvvLayoutView.visibility = View.INVISIBLE
    }

    final override fun setListeners() {
        super.setListeners()
        cancelSelectPaymentTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                slideDown(selectPaymentDialog, selectPaymentLayout)
            }
        })

        cancelEnterCvvTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                slideDown(enterCvvDialog, enterCvvLayout)
                clearCvvFields()
            }
        })

        // Tapping the dimmed area around the CVV panel acts like the cancel link and also wipes
        // the digits.
        enterCvvLayout.setOnClickListener {
            clearCvvFields()
            slideDown(enterCvvDialog, enterCvvLayout)
        }

        selectPaymentLayout.setOnClickListener {
            slideDown(selectPaymentDialog, selectPaymentLayout)
        }

        // Each box has its own watcher, so typing moves focus first to second to third and then
        // submits.
        enterCvvFirstTextInput.editText!!.addTextChangedListener(CvvFirstFieldWatcher())
        enterCvvSecondTextInput.editText!!.addTextChangedListener(CvvSecondFieldWatcher())
        enterCvvThirdTextInput.editText!!.addTextChangedListener(CvvThirdFieldWatcher())
    }

    private inner class CvvFirstFieldWatcher : SimpleTextWatcher() {
        override fun afterTextChanged(editable: Editable?) {
            advanceFocus(
                this@PaymentCardActivity,
                enterCvvFirstTextInput,
                enterCvvSecondTextInput
            )
        }
    }

    private inner class CvvSecondFieldWatcher : SimpleTextWatcher() {
        override fun afterTextChanged(editable: Editable?) {
            advanceFocus(
                this@PaymentCardActivity,
                enterCvvSecondTextInput,
                enterCvvThirdTextInput
            )
        }
    }

    /**
     * The last box never moves focus; it only submits once all three boxes hold one character.
     */
    private inner class CvvThirdFieldWatcher : SimpleTextWatcher() {
        override fun afterTextChanged(editable: Editable?) {
            if (isCvvFilled(this@PaymentCardActivity)) {
                onCvvEntered()
            }
        }
    }

    /**
     * Joins the boxes in order, so "1", "2", "3" gives "123"; an empty box just adds nothing, so
     * the result can be shorter than three.
     */
    protected val cvvCode: String
        get() {
            val first = enterCvvFirstTextInput.editText!!.text.toString()
            val second = enterCvvSecondTextInput.editText!!.text.toString()
            val third = enterCvvThirdTextInput.editText!!.text.toString()
            return first + second + third
        }

    /**
     * Builds the picker's list of labels from the fee list, then either short-cuts to card-only
     * payment or shows the picker, with a saved-card row when the card's type is supported.
     */
    protected fun showPaymentMethods(
        paymentFees: ArrayList<PaymentFee>?,
        selectedCard: PaymentCard?
    ) {
        // A null fee list shows nothing and fires no callback.
        paymentFees ?: return

        val adapterPaymentFees = ArrayList<String>()
        if (paymentFees.isNotEmpty()) {
            for (fee in paymentFees) {
                // Fees with a null subType are skipped, as are any subtypes not listed here; visa
                // and master-card both go through PaymentHelper.addCardIfMissing.
                when (fee.subType ?: continue) {
                    "mobile-pay" -> adapterPaymentFees.add(
                        "mobile-pay"
                    )
                    "cash" -> adapterPaymentFees.add("cash")
                    "visa" -> PaymentHelper.addCardIfMissing(adapterPaymentFees)
                    "master-card" -> PaymentHelper.addCardIfMissing(
                        adapterPaymentFees
                    )
                }
            }
        }

        // Example: fees of visa and master-card with no saved card give a list of just "card", so
        // the picker is skipped and onCardOnlyPayment runs.
        if (adapterPaymentFees.size == 1
            && TextUtils.equals(adapterPaymentFees[0], "card")
            && selectedCard == null
        ) {
            onCardOnlyPayment()
            return
        }

        paymentMethodsRecyclerView.adapter =
            PaymentTypeAdapter(this, adapterPaymentFees, this)
        // If a saved card is passed but its type is not found, the saved-card row keeps whatever
        // visibility it had before.
        if (selectedCard != null) {
            if (hasPaymentSubtype(selectedCard.cardType)) {
                recentPaymentLayout.visibility = View.VISIBLE
                recentCardView.setOnClickListener(RecentCardClickListener(selectedCard))
                recentCardTypeTextView.text = selectedCard.cardType?.capitalize()
                selectedCard.maskedNumber?.let {
                    // Only the last four digits come from the masked number, behind a fixed dotted
                    // prefix.
                    recentCardNumberTextView.text =
                        "…. …. " + CardHelper.getLastFourDigits(it)
                }
                recentCardImage.setImageDrawable(
                    ContextCompat.getDrawable(this, CardHelper.getCardIcon(selectedCard.cardType))
                )
            }
        } else {
            recentPaymentLayout.visibility = View.GONE
        }
        showDialog(selectPaymentDialog, selectPaymentLayout)
    }

    /**
     * Checks the card type against the inherited paymentTypes, not the paymentFees list passed to
     * showPaymentMethods; paymentTypes must be non-null here or the !! throws.
     */
    private fun hasPaymentSubtype(cardType: String?): Boolean {
        for (fee in paymentTypes!!) {
            if (TextUtils.equals(fee.subType, cardType)) return true
        }
        return false
    }

    protected fun showEnterCvvDialog() {
        showDialog(enterCvvDialog, enterCvvLayout)
    }

    /**
     * Setting empty text fires all three watchers, but isCvvFilled is then false, so onCvvEntered
     * is not called.
     */
    protected fun clearCvvFields() {
        enterCvvFirstTextInput.editText!!.setText("")
        enterCvvSecondTextInput.editText!!.setText("")
        enterCvvThirdTextInput.editText!!.setText("")
    }

    /**
     * Acts only for the CVV panel: it focuses the first box and asks for the soft keyboard, so the
     * picker panel opens without a keyboard.
     */
    private fun focusCvvFirstField(view: View) {
        if (view == enterCvvDialog) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            val editText = enterCvvFirstTextInput.editText!!
            editText.requestFocus()
            imm.showSoftInput(enterCvvFirstTextInput.editText!!, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * The overlay is made visible before the slide so the backdrop is already in place while the
     * panel animates in.
     */
    private fun showDialog(dialog: View, dialogLayout: View) {
        dialogLayout.visibility = View.VISIBLE
        dialog.slideUp()
        focusCvvFirstField(dialog)
    }

    private inner class RecentCardClickListener(private val card: PaymentCard) :
        View.OnClickListener {

        override fun onClick(view: View) {
            // A card whose expiry flag is null does nothing; an expired card opens AddCardActivity
            // with true and leaves the picker open.
            when (card.isExpired ?: return) {
                true -> AddCardActivity.start(this@PaymentCardActivity, true)
                false -> {
                    slideDown(selectPaymentDialog, selectPaymentLayout)
                    selectCreditCard(card)
                }
            }
        }
    }

    /**
     * Unlike the cancel paths, this also closes the keyboard through the root view, and it leaves
     * the typed digits in place.
     */
    protected fun hideEnterCvvDialog() {
        slideDown(enterCvvDialog, enterCvvLayout)

        closeKeyboard(getRootView())
    }

    protected companion object {

        @JvmStatic
        protected fun slideDown(dialog: View, dialogLayout: View) {
            // Moves the panel down by its own height, so it slides fully off its resting place in
            // 500 ms.
            val slide = TranslateAnimation(0f, 0f, 0f, dialog.height.toFloat())
            slide.duration = 500
            // fillAfter is false so no translated offset stays on the view after the animation
            // ends.
            slide.fillAfter = false
            slide.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    // The overlay goes GONE only when the slide finishes, so the backdrop stays
                    // while the panel moves out.
                    dialogLayout.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            dialog.startAnimation(slide)
            // The panel itself is marked GONE right after starting the animation, while its
            // overlay waits for onAnimationEnd.
            dialog.visibility = View.GONE
        }

        // Submits once all three digits are entered, otherwise moves on to the next field
        private fun advanceFocus(
            activity: PaymentCardActivity,
            fromField: TextInputLayout,
            toField: TextInputLayout
        ) {
            // Checked first so filling the boxes in any order, not only left to right, still
            // submits.
            if (isCvvFilled(activity)) {
                activity.onCvvEntered()
                return
            }
            // Focus moves only when the box holds exactly one character; deleting a digit leaves
            // focus where it is, so focus never moves backwards.
            if (fromField.editText!!.text.length == 1) {
                toField.requestFocus()
            }
        }

        /**
         * Each box must hold exactly one character; an empty box or one with two characters counts
         * as not filled.
         */
        private fun isCvvFilled(activity: PaymentCardActivity): Boolean {
            return (activity.enterCvvFirstTextInput.editText!!.text.length == 1
                    && activity.enterCvvSecondTextInput.editText!!.text.length == 1
                    && activity.enterCvvThirdTextInput.editText!!.text.length == 1)
        }
    }
}
