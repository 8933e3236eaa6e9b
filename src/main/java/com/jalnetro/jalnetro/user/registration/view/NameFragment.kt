/*
 * Collects the user's name during registration and hands it to the host activity through
 * RegistrationView. Every text edit calls updateNextButton, which enables the next button for any
 * non-empty input and dims it otherwise. The button passes the text on unchanged, with no further
 * validation. An optional argument pre-fills the field before the button state is first computed.
 */
package com.jalnetro.jalnetro.user.registration.view

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.google.android.material.textfield.TextInputLayout
import com.jalnetro.jalnetro.BaseFragment
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.user.registration.view.activity.RegistrationActivity
import com.jalnetro.jalnetro.user.registration.RegistrationView
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.SimpleTextWatcher

class NameFragment : BaseFragment() {

    companion object {
        /**
         * Argument key for a name that pre-fills the field; when it is absent or empty, the field
         * stays blank.
         */
        private const val NAME_KEY = "name_key"
    }

    private lateinit var listener: RegistrationView
    private lateinit var backIcon: ImageView
    private lateinit var nameTextInput: TextInputLayout
    private lateinit var nextButton: Button

    override fun getLayoutId() = R.layout.fragment_registration_name

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val name = arguments?.getString(NAME_KEY)
        if (!name.isNullOrEmpty()) {
            // Relies on nameTextInput being bound before this runs; the updateNextButton call
            // below sets the initial button state whether or not a name was supplied.
            nameTextInput.editText!!.setText(name)
        }

        updateNextButton()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement RegistrationView; otherwise attaching throws a RuntimeException.
        if (context is RegistrationView) {
            listener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement RegistrationListener")
        }
    }

    override fun bindViews(view: View) {
        backIcon = view.findViewById(R.id.backIconImageView)
        nameTextInput = view.findViewById(R.id.nameTextInput)
        nextButton = view.findViewById(R.id.nextButton)
    }

    override fun setListeners(view: View) {
        backIcon.setOnClickListener {
            activity?.onBackPressed()
        }

        nextButton.setOnClickListener {
            // Only the enabled state guards this, so whitespace-only text counts as non-empty and
            // reaches onNameEntered exactly as typed.
            listener.onNameEntered(readName())
        }

        nameTextInput.editText!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                updateNextButton()
            }
        })
    }

    override fun setupViews(view: View) {
    }

    private fun readName(): String {
        return nameTextInput.editText!!.text.toString()
    }

    private fun updateNextButton() {
        if (readName().isNotEmpty()) {
            enableNextButton()
        } else {
            disableNextButton()
        }
    }

    private fun enableNextButton() {
        nextButton.isEnabled = true
        context?.let {
            nextButton.setBackgroundColor(AppSession.getPrimaryColor(it))
        }
    }

    private fun disableNextButton() {
        nextButton.isEnabled = false
        context?.let {
            val primaryColor = AppSession.getPrimaryColor(it)
            // Alpha 80 out of 255 dims the primary color to about 31 percent opacity; if no
            // context is available, the button is disabled but keeps its color.
            nextButton.setBackgroundColor(androidx.core.graphics.ColorUtils.setAlphaComponent(primaryColor, 80))
        }
    }

    override fun trackScreen() {
        AnalyticsManager.getInstance().trackScreen("Registration name screen")
        activity?.let {
            // The cast requires the host activity to be a RegistrationActivity.
            FirebaseTracker.getInstance().trackScreen(it as RegistrationActivity, "Registration name screen")

        }
    }
}
