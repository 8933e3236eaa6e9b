/*
 * Base for the app's dialogs. onCreate applies a frameless style with the
 * AppTheme_Orange3_DialogStyle theme, so subclasses get it by calling super.onCreate. show logs an
 * IllegalStateException instead of letting it propagate.
 */
package com.jalnetro.jalnetro.dialog

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.jalnetro.jalnetro.R

abstract class BaseDialog : DialogFragment() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(
      DialogFragment.STYLE_NO_FRAME,
      R.style.AppTheme_Orange3_DialogStyle
    )
  }

  // Showing after the state was saved throws; the error is only logged.
  override fun show(manager: FragmentManager, tag: String?) {
    try {
      super.show(manager, tag)
    } catch (e: IllegalStateException) {
      Log.d(tag, e.message)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
