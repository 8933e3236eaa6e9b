/*
 * Builds the rounded discount background tinted with the session's primary color, either opaque or
 * translucent. Both getters load the same drawable resource and pass it through tintDrawable,
 * which mutates and wraps it before tinting.
 */
package com.jalnetro.jalnetro.view

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.graphics.ColorUtils
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.util.AppSession

class DiscountDrawables {

    companion object {

        fun getDiscountBackground(context: Context): Drawable {
            val primaryColor = AppSession.getPrimaryColor(context)
            return createTintedDrawable(context, R.drawable.rounded_discount_price_background, primaryColor)
        }

        fun getTranslucentDiscountBackground(context: Context): Drawable {
            val primaryColor = AppSession.getPrimaryColor(context)
            // Alpha 80 out of 255 replaces the color's own alpha, whatever it was.
            return createTintedDrawable(context, R.drawable.rounded_discount_price_background, ColorUtils.setAlphaComponent(primaryColor, 80))
        }

        fun createTintedDrawable(context: Context, drawableResId: Int, color: Int): Drawable {
            // Throws if the resource cannot be loaded.
            val drawable = androidx.core.content.ContextCompat.getDrawable(context, drawableResId)!!
            return tintDrawable(drawable, color)
        }

        fun tintDrawable(drawable: Drawable, color: Int): Drawable{
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            val tintedDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable.mutate())
            androidx.core.graphics.drawable.DrawableCompat.setTint(tintedDrawable, color)
            return tintedDrawable
        }
    }
}
