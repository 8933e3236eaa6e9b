package com.jalnetro.jalnetro.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

/** The text field of the basket's comment dialog. */
class BasketEditText(context: Context, attrs: AttributeSet?) : TextInputEditText(context, attrs)
