/*
 * A category tile that shows a title, an optional special-offer line and a remote image under a
 * shadow overlay. The name comes from an XML attribute and is written into the title once
 * onFinishInflate has inflated the child layout and bound its views. setOnClickListener only
 * stores the listener; the image, title, offer text and shadow each report clicks to the tile,
 * which passes them on. The other methods change content after inflation and rely on the child
 * views found there.
 */
package com.jalnetro.jalnetro.view

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.util.AppSession

class CategoryTile : ConstraintLayout, View.OnClickListener {

    private var categoryName: String? = null
    private var titleTextView: TextView? = null
    private var specialOfferTextView: TextView? = null
    private lateinit var categoryTileImage: ImageView
    private var shadowView: View? = null
    private var clickListener: View.OnClickListener? = null

    /**
     * The category name is the only attribute read, and it is only stored here because the title
     * view does not exist until onFinishInflate.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        attrs?.let { _attrs ->
            val typedArray = context?.obtainStyledAttributes(_attrs, R.styleable.CategoryTile)
            typedArray?.let {
                val count = it.indexCount
                for (i in 0 until count) {
                    val attr = it.getIndex(i)
                    when (attr) {
                        // Only raw index 0 is mapped; any other index just logs.
                        0 -> this.categoryName = it.getString(attr)
                        else -> {
                            Log.d("CategoryTile", "Undefined custom attribute used!")
                        }
                    }
                }
                it.recycle()
            }
        }
    }

    /**
     * super is not called, so the tile itself never gets this listener; clicks reach it only
     * through the child views wired in onFinishInflate.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        this.clickListener = listener
    }

    override fun onClick(v: View) {
        // Passes on the child view that was tapped, not the tile, and does nothing when no
        // listener was stored.
        clickListener?.let { it.onClick(v) }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        inflate(context, R.layout.category_tile_layout, this)

        isClickable = true
        categoryTileImage = findViewById(R.id.categoryTileImage)
        categoryTileImage.setOnClickListener(this)

        val title = categoryName

        titleTextView = findViewById(R.id.categoryTileTextView)
        titleTextView!!.text = title
        titleTextView!!.setOnClickListener(this)

        specialOfferTextView = findViewById(R.id.categorySpecialOfferTextView)
        specialOfferTextView!!.setOnClickListener(this)

        val shadow = findViewById<View>(R.id.tileShadow)
        shadow.setOnClickListener(this)
    }

    /**
     * Must follow onFinishInflate, because categoryTileImage is lateinit and throws if read
     * earlier. The thumbnail request is shown while the full image loads, then cross-fades to it.
     */
    fun loadImage(uri: String, thumbnailUrl: String?) {

        Glide.with(context).load(uri).thumbnail(
                Glide.with(context).load(thumbnailUrl)
        ).transition(DrawableTransitionOptions.withCrossFade())
                .into(categoryTileImage)
    }

    fun hideShadow() {
        shadowView = findViewById(R.id.tileShadow)
        shadowView!!.visibility = View.GONE

        // The image gets the session primary color as its background, which shows wherever the
        // image does not cover.
        categoryTileImage.setBackgroundColor(AppSession.getPrimaryColor(context))
    }

    fun setCategoryName(name: String) {
        titleTextView!!.text = name
    }

    /**
     * Example: count 12 gives the see-all text, a newline, then the category-count string
     * formatted with "12".
     */
    fun setSeeAllCategoriesTitle(count: Int) {

        val text = context.getString(R.string.see_all) + "\n"
        val categoryCount = String.format(context.getString(R.string.number_of_categories), "$count")

        val spannable = SpannableStringBuilder(text + categoryCount)
        val boldSpan = StyleSpan(Typeface.BOLD)
        // The span starts at text.length, so only the count line after the newline is bold.
        spannable.setSpan(boldSpan, text.length, spannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        titleTextView!!.setTextColor(AppSession.getTextColor(context))
        titleTextView!!.text = spannable

    }

    fun setCategoryDescription(description: String) {
        // The offer line is made visible whatever the description is, even an empty string.
        specialOfferTextView!!.text = description
        specialOfferTextView!!.visibility = View.VISIBLE
    }

    companion object
}
