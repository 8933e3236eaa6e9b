/*
 * Gives activities one set-up sequence plus keyboard and error helpers; subclasses supply
 * getLayoutId and override only the hooks they need.
 */
package com.jalnetro.jalnetro

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.jalnetro.jalnetro.error.ErrorScreenActivity

/**
 * Base of the screens without the bottom bar. onCreate sets the layout, binds the views, sets the
 * listeners and the colours, then tracks the screen, in that order, so a subclass reads its views
 * right after super.onCreate.
 */
abstract class BaseLayoutActivity : AppCompatActivity() {

    /**
     * This is set before the steps run, so initLayout stays one-shot even if a step throws or
     * calls it again.
     */
    private var layoutReady = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If a subclass has already called initLayout, this call does nothing; trackScreen still
        // runs exactly once, after the layout is ready.
        initLayout()
        trackScreen()
    }

    /** Runs the layout steps once; later calls find them done. */
    fun initLayout() {
        if (layoutReady) return
        layoutReady = true
        setContentView(getLayoutId())
        bindViews()
        setListeners()
        initObservers()
        applyTheme()
        onPostCreateHook()
    }

    abstract fun getLayoutId(): Int

    open fun bindViews() {}

    open fun setListeners() {}

    open fun initObservers() {}

    open fun applyTheme() {}

    open fun onPostCreateHook() {}

    /**
     * These three hooks are not called from this class; subclasses call or override them.
     */
    open fun onDataLoaded() {}

    open fun showProgress() {}

    open fun hideProgress() {}

    open fun trackScreen() {}

    /** Opens the error screen; its result comes back with the code as the request code. */
    fun showError(code: Int) {
        ErrorScreenActivity.start(this, code)
    }

    fun getRootView(): View = findViewById(android.R.id.content)

    fun closeKeyboard(view: View) {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Any view in the window gives the same token, and flag 0 hides the keyboard however it
        // was opened.
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** A touch on the layout outside a text field closes the keyboard. */
    @SuppressLint("ClickableViewAccessibility")
    fun setupParentLayout(view: View) {
        // Only ACTION_DOWN acts, and returning false leaves the touch unconsumed, so the view
        // still handles it as usual.
        view.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) closeKeyboard(v)
            false
        }
    }
}
