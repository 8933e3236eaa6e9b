/*
 * Shows a list of payment type identifiers as rows with a localized name and icon, and reports
 * taps to a PaymentTypeListener. onBindViewHolder stores each row's raw string as a view tag under
 * R.id.payment_type_tag. A single shared click listener reads that tag back and forwards the
 * string unchanged. The strings "cash", "card" and "mobile-pay" get their own text and icon; any
 * other string gives a row with empty text and no icon that still reports its value when tapped.
 */
package com.jalnetro.jalnetro.basket.payment

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalnetro.jalnetro.R

class PaymentTypeAdapter(
        private val context: Context,
        private val paymentTypes: List<String>,
        val listener: PaymentTypeListener
) : RecyclerView.Adapter<PaymentTypeAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.payment_item_layout, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val item = paymentTypes[position]

        // The tag is rewritten on every bind because recycled holders show different positions.
        // The click listener reads the tag when tapped instead of capturing a position.
        viewHolder.paymentTypeItem.setTag(R.id.payment_type_tag, item)
        viewHolder.paymentTypeItem.setOnClickListener(onClickListener)

        val paymentTypeName = viewHolder.paymentTypeName
        val paymentTypeIcon = viewHolder.paymentTypeIcon

        val context = paymentTypeName.context

        val paymentTypeNameText: String
        val paymentTypeIconDrawable: Drawable?

        when (item) {
            "cash" -> {
                paymentTypeNameText = context.getString(R.string.cash_payment_string)
                paymentTypeIconDrawable = ContextCompat.getDrawable(paymentTypeIcon.context, R.drawable.ic_money_bill_light)
            }
            "card" -> {
                paymentTypeNameText = context.getString(R.string.card_payment_string)
                paymentTypeIconDrawable = ContextCompat.getDrawable(paymentTypeIcon.context, R.drawable.ic_credit_card_light_1)
            }
            "mobile-pay" -> {
                paymentTypeNameText = context.getString(R.string.mobile_pay_string)
                paymentTypeIconDrawable = ContextCompat.getDrawable(paymentTypeIcon.context, R.drawable.ic_icon_mp_blue)
            }
            else -> {
                // Unknown identifiers clear the text and icon so a recycled row shows none of its
                // previous item's content.
                paymentTypeNameText = ""
                paymentTypeIconDrawable = null
            }
        }

        paymentTypeName.text = paymentTypeNameText
        paymentTypeIcon.setImageDrawable(paymentTypeIconDrawable)
    }

    /**
     * One instance serves every row. The cast to String holds because onBindViewHolder is the only
     * place that sets this tag, and it always stores a String.
     */
    private val onClickListener = View.OnClickListener {
        val paymentType = it.getTag(R.id.payment_type_tag) as String
        listener.onPaymentTypeSelected(paymentType)
    }

    override fun getItemCount(): Int = paymentTypes.size

    /**
     * The three views are looked up once per holder and reused across binds.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val paymentTypeItem: ConstraintLayout = itemView.findViewById(R.id.paymentTypeItem)
        val paymentTypeIcon: ImageView = itemView.findViewById(R.id.paymentTypeIcon)
        val paymentTypeName: TextView = itemView.findViewById(R.id.paymentTypeName)
    }
}
