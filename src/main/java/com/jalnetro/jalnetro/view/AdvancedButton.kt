/*
 * A compound button that reads its colors, title, description, icon and icon padding from XML
 * attributes in the constructor. It then inflates its own child layout in onFinishInflate and
 * applies those values through the setup methods. Each setup method looks up its child view by id
 * and stores it in a field, so setTextColor and other later calls only work after inflation has
 * finished. A text color, when given, is applied to both text views, and the background becomes a
 * pressed/unpressed state list built from one tinted shape.
 */
package com.jalnetro.jalnetro.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jalnetro.jalnetro.R

class AdvancedButton : ConstraintLayout {

    private var textColor: Int? = null
    private var backgroundColor: Int? = null
    private var title: String? = null
    private var description: String? = null
    private var icon: Drawable? = null
    private var buttonLayout: ConstraintLayout? = null
    private var titleTextView: TextView? = null
    private var descriptionTextView: TextView? = null
    private var iconImageView: ImageView? = null
    private var padding: Int = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // With no attributes every field keeps its default (null colors, text and icon, padding
        // 0), so the background is left unchanged and the icon and both text views end up GONE.
        attrs?.let { _attrs ->
            val typedArray = context?.obtainStyledAttributes(_attrs, R.styleable.AdvancedButton)
            typedArray?.let {
                val count = it.indexCount
                for (i in 0 until count) {
                    val attr = it.getIndex(i)
                    // Attributes are matched by their raw index in the obtained array rather than
                    // by the generated styleable constants, so this mapping depends on the
                    // attribute order in the styleable declaration.
                    when (attr) {
                        5 -> this.textColor = it.getColor(attr, ContextCompat.getColor(context!!, R.color.white))
                        0 -> this.backgroundColor = it.getColor(attr, ContextCompat.getColor(context!!, R.color.darkTextColor))
                        3 -> this.title = it.getString(attr)
                        1 -> this.description = it.getString(attr)
                        2 -> this.icon = it.getDrawable(attr)
                        4 -> this.padding = it.getDimensionPixelSize(attr, 0)
                        else -> {
                            Log.d("AdvancedButton", "Undefined custom attribute used!")
                        }
                    }
                }
                // Recycling returns the array for reuse, so it must not be read after this call.
                it.recycle()
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout is attached as children of this view, and the findViewById calls in the setup
        // methods only succeed after this line.
        ConstraintLayout.inflate(context, R.layout.advance_button_layout, this)

        isClickable = true

        setupBackground(backgroundColor)
        setupIcon(icon)
        setupText(title)
        setupDescription(description)
    }

    /**
     * Call only after onFinishInflate and when an icon was set; otherwise the non-null assertions
     * throw a NullPointerException.
     */
    fun setTextColor(color: Int) {
        textColor = color
        titleTextView!!.setTextColor(color)
        descriptionTextView!!.setTextColor(color)
        iconImageView!!.setImageDrawable(DiscountDrawables.tintDrawable(icon!!, color))
    }

    fun setupBackground(backgroundColor: Int?) {
        buttonLayout = findViewById(R.id.buttonLayout)

        backgroundColor?.let {
            val drawable = StateListDrawable()

            val unPressed = DiscountDrawables.createTintedDrawable(context, R.drawable.rounded_discount_price_background, backgroundColor)

            val pressed = DiscountDrawables.createTintedDrawable(context, R.drawable.rounded_discount_price_background, backgroundColor)
            // 156 of 255 alpha draws the pressed state at about 61% opacity.
            pressed!!.alpha = 156

            // StateListDrawable uses the first entry that matches, so while pressed this
            // not-pressed entry fails and the second entry is drawn.
            drawable.addState(intArrayOf(-android.R.attr.state_pressed), unPressed)
            drawable.addState(intArrayOf(android.R.attr.state_pressed), pressed)
            buttonLayout!!.background = drawable
        }
    }

    fun setupIcon(drawable: Drawable?) {
        iconImageView = findViewById(R.id.advancedButtonImageView)
        iconImageView!!.setImageDrawable(drawable)
        // Padding is horizontal only: a padding of 8px gives 8px on the left and right and none
        // above or below.
        iconImageView!!.setPadding(padding, 0, padding, 0)
        // GONE, not INVISIBLE, so a missing icon takes up no space in the layout.
        iconImageView!!.visibility = drawable?.let { View.VISIBLE } ?: View.GONE
    }

    fun setupText(text: String?) {
        titleTextView = findViewById(R.id.advancedButtonTextView)
        titleTextView!!.text = text
        textColor?.let {
            titleTextView!!.setTextColor(it)
        }
        // Null or empty text hides the title entirely.
        titleTextView!!.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE

    }

    fun setupDescription(text: String?) {
        descriptionTextView = findViewById(R.id.advancedDescriptionTextView)
        descriptionTextView!!.text = text
        textColor?.let {
            descriptionTextView!!.setTextColor(it)
        }
        descriptionTextView!!.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
    }

    companion object
}
