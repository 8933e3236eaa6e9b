/*
 * Subclasses supply getLayoutId and override only the hooks they need. Each hook receives the same
 * root view, so later hooks can rely on fields set in bindViews.
 */
package com.jalnetro.jalnetro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base of the fragments: inflates getLayoutId, then in onViewCreated binds the views, sets them
 * up, sets the listeners and tracks the screen before the subclass body runs.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        setupViews(view)
        setListeners(view)
        trackScreen()
    }

    open fun bindViews(view: View) {}

    open fun setupViews(view: View) {}

    open fun setListeners(view: View) {}

    open fun trackScreen() {}
}
