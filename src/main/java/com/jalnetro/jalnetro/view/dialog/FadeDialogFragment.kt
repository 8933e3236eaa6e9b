/*
 * Dialog fragment base that fades its content in when the view is created and fades it out before
 * dismissing. Subclasses must set contentView before onViewCreated, since both fades force it
 * non-null. A back press, or dismissWithFade, starts a 400 ms fade. Its FadeAnimationListener sets
 * isAnimating for the fade's duration and dismisses at the end, while isDismissed makes a back
 * press dismiss at once.
 */
package com.jalnetro.jalnetro.view.dialog

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.util.HashMap

open class FadeDialogFragment : DialogFragment() {

    companion object

    interface DismissListener {}

    private var cachedViews: HashMap<*,*>? = null

    var isAnimating = false
    var isDismissed = false

    protected var contentView: View? = null

    var dismissListener: DismissListener? = null

    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(activity!!, theme) {
            override fun onBackPressed() {
                // A fragment already marked dismissed closes without animating; one that is
                // mid-fade ignores the press so the fade is not restarted.
                if (this@FadeDialogFragment.isDismissed) {
                    dismiss()
                    return
                } else if (this@FadeDialogFragment.isAnimating) {
                    return
                }
                // Fade the content out before the fragment goes away
                val fragment = this@FadeDialogFragment
                val view = fragment.contentView
                if (!fragment.isDismissed) {
                    val fade = AlphaAnimation(1f, 0f)
                    fade.duration = 400
                    view!!.startAnimation(fade)

                    fade.setAnimationListener(FadeAnimationListener(fragment))
                } else {
                    fragment.dismiss()
                }
            }
        }
    }

    final override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            Log.d(tag, e.message)
        }

    }

    /** Fades the content out, then dismisses, as a back press does. */
    fun dismissWithFade() {
        // Does nothing while no dialog exists.
        dialog?.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(1, theme)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val content = contentView
        if (!isDismissed) {
            val fade = AlphaAnimation(0f, 1f)
            fade.duration = 400
            content!!.startAnimation(fade)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // cachedViews is emptied whenever the view is destroyed, so cached references do not
        // outlive it.
        clearViewCache()
    }

    open fun clearViewCache() {
        if (cachedViews != null) {
            cachedViews!!.clear()
        }
    }
}
