/*
 * Compound view that shows an optional icon beside an optional line of text, both configured from
 * XML attributes. The constructor reads the icon, text and icon padding from the styleable into
 * fields. onFinishInflate then inflates the child layout into this view, looks up the icon and
 * text views, applies the stored values and hides whichever is absent. setText changes the text
 * afterwards, so it depends on onFinishInflate having run first.
 */
package com.jalnetro.jalnetro.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalnetro.jalnetro.R

class DescriptionText(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    companion object {
        private const val TAG = "DescriptionText"
    }

    private var descriptionTextView: TextView? = null
    private var text: String? = null
    private var descriptionIconView: ImageView? = null
    private var iconPadding: Int = 0
    private var iconDrawable: Drawable? = null

    init {
        readAttributes(context, attrs)
    }

    @SuppressLint("Recycle")
    private fun readAttributes(context: Context?, attrs: AttributeSet?) {
        context?.let {
            attrs?.let {
                val attributes = context.obtainStyledAttributes(attrs, R.styleable.DescriptionText)
                attributes?.let {
                    // indexCount covers only the attributes actually present in the XML, so unset
                    // ones keep their defaults: no icon, no text and zero padding.
                    val numberOfAttributes = attributes.indexCount
                    for (i in 0 until numberOfAttributes) {
                        val attr = attributes.getIndex(i)
                        // Indices into R.styleable.DescriptionText
                        when (attr) {
                            0 -> {
                                iconDrawable = attributes.getDrawable(attr)
                            }

                            1 -> {
                                text = attributes.getString(attr)
                            }

                            2 -> {
                                iconPadding = attributes.getDimensionPixelSize(attr, 0)
                            }

                            else -> {
                                Log.d(TAG, "Undefined custom attribute used!")
                            }
                        }
                    }
                    // Returns the TypedArray to the shared pool, so it must not be read after
                    // this.
                    attributes.recycle()
                }
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Inflates the child layout with this view as parent; this must happen before the
        // findViewById calls below can find the icon and text views.
        ConstraintLayout.inflate(context, R.layout.description_text_layout, this)
        isClickable = true

        // Plain let runs even when no icon was given, so a null drawable still reaches the view
        // and hides it.
        iconDrawable.let {
            descriptionIconView = findViewById(R.id.descriptionIcon)
            descriptionIconView!!.setImageDrawable(it)
            descriptionIconView!!.setPadding(iconPadding, 0, iconPadding, 0)
            descriptionIconView!!.visibility =
                if (it == null) View.GONE else View.VISIBLE
        }

        text.let {
            descriptionTextView = findViewById(R.id.descriptionText)
            descriptionTextView!!.text = it
            // Null and empty text both hide the view.
            descriptionTextView!!.visibility = if (TextUtils.isEmpty(it)) View.GONE else View.VISIBLE
        }

        isClickable = true
    }

    /**
     * Throws if called before onFinishInflate has assigned the text view, and shows the view even
     * for an empty string.
     */
    fun setText(text: String){
        descriptionTextView!!.text = text
        descriptionTextView!!.visibility = View.VISIBLE
    }
}
