/*
 * Collects a phone number and a country calling code for registration in two steps. Save validates
 * the calling code and shows the opt-in panel. Agree validates again, hides the panel and passes
 * the values to the host's RegistrationView. Arguments can pre-fill both fields and choose the
 * privacy-policy link. Two text watchers and the click listeners call back into the public members
 * here, and each text change re-checks whether Save is enabled. The host activity must implement
 * RegistrationView, or onAttach throws. Button and checkbox tints use the session's primary color.
 */
package com.jalnetro.jalnetro.user.registration.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.user.registration.RegistrationView
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.Localization
import java.util.regex.Pattern

class PhoneNumberFragment : Fragment() {

    companion object {
        /**
         * PHONE_NUMBER_KEY and COUNTRY_CODE_KEY are read only from arguments, while
         * CALLING_CODE_KEY is used both for arguments and for saved instance state.
         */
        private const val PHONE_NUMBER_KEY = "phone_number_key"
        private const val CALLING_CODE_KEY = "calling_code_key"
        private const val COUNTRY_CODE_KEY = "country_code_key"
    }

    private lateinit var phoneNumberTextInput: TextInputLayout
    private lateinit var countryCallingCodeTextInput: TextInputLayout
    private lateinit var backIcon: ImageView
    lateinit var saveButton: Button
    private lateinit var agreeButton: Button
    lateinit var specialOffersCheckBox: AppCompatCheckBox
    private lateinit var iHaveReadTextView: TextView
    lateinit var optInLayout: RelativeLayout
    private lateinit var optInText: TextView
    /**
     * Taken from arguments and used only to choose the localized privacy-policy link, so it may
     * stay null.
     */
    private var countryCode: String? = null

    /**
     * Assigned in onAttach, so any click listener reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: RegistrationView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // restore state (if it existed)
        savedInstanceState?.let {
            val callingCode = it.getString(CALLING_CODE_KEY)
            // views are only bound in onViewCreated, so a fresh instance has nothing to restore into yet
            if (!callingCode.isNullOrEmpty() && ::countryCallingCodeTextInput.isInitialized) {
                countryCallingCodeTextInput.editText!!.setText(callingCode)
            }
        }

        return inflater.inflate(R.layout.fragment_registration_phone_number, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup the views
        var phoneNumber: String? = null
        var callingCode: String? = null

        // The argument's calling code is expected without a plus sign; for example "44" is shown
        // as "+44" further down.
        arguments?.let {
            phoneNumber = it.getString(PHONE_NUMBER_KEY)
            callingCode = it.getString(CALLING_CODE_KEY)
            countryCode = it.getString(COUNTRY_CODE_KEY)
        }

        backIcon = view.findViewById(R.id.backIconImageView)
        phoneNumberTextInput = view.findViewById(R.id.phoneNumberTextInput)
        countryCallingCodeTextInput = view.findViewById(R.id.countryCallingCodeTextInput)
        saveButton = view.findViewById(R.id.saveButton)
        specialOffersCheckBox = view.findViewById(R.id.specialOffersCheckBox)
        iHaveReadTextView = view.findViewById(R.id.iHaveReadTextView)

        agreeButton = view.findViewById(R.id.agreeButton)
        context?.let {
            agreeButton.setBackgroundColor(AppSession.SessionPrefs.getPrimaryColor(it))
        }

        optInLayout = view.findViewById(R.id.optInLayout)
        optInText = view.findViewById(R.id.optInText)

        context?.let {

            // ColorStateList takes the first state set that matches. A negated attribute means
            // "not checked", so unchecked boxes get midGray and checked boxes get the primary
            // color.
            val states = arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)
            )

            val colors = intArrayOf(
                ContextCompat.getColor(it, R.color.midGray),
                AppSession.SessionPrefs.getPrimaryColor(it)
            )

            val myList = ColorStateList(states, colors)

            specialOffersCheckBox.supportButtonTintList = myList
        }

        // bind the views
        backIcon.setOnClickListener(BackClickListener(this))
        // The watchers are attached before the pre-filled text is set, so each setText below
        // already triggers onInputChanged.
        saveButton.setOnClickListener(SaveClickListener(this))
        agreeButton.setOnClickListener(AgreeClickListener(this))
        phoneNumberTextInput.editText!!.addTextChangedListener(PhoneTextWatcher(this))
        countryCallingCodeTextInput.editText!!.addTextChangedListener(CountryCodeTextWatcher(this))

        if (!phoneNumber.isNullOrEmpty()) {
            phoneNumberTextInput.editText!!.setText(phoneNumber!!)
        }

        if (!callingCode.isNullOrEmpty()) {
            countryCallingCodeTextInput.editText!!.setText("+$callingCode")
        }

        // Needed when neither argument was present, because then no watcher has fired and the Save
        // button has not been styled yet.
        updateSaveButton()

        context?.let {
            val iHaveRead = it.getString(R.string.i_have_read)
            val termsOfUse = it.getString(R.string.terms_of_use)
            val and = it.getString(R.string.and)
            val privacyPolicy = it.getString(R.string.privacy_policy)

            // The text must be set before linkify runs, because Linkify scans only the text the
            // view holds at that moment.
            iHaveReadTextView.text = "$iHaveRead $termsOfUse $and $privacyPolicy"

            linkify(iHaveReadTextView, termsOfUse, it.getString(R.string.terms_and_conditions_link))
            linkify(iHaveReadTextView, privacyPolicy, Localization.getTermsAndConditions(it, countryCode))

            iHaveReadTextView.setLinkTextColor(ContextCompat.getColor(it, R.color.darkTextColor))
        }

        context?.let {
            val iWouldLikeToBeNotified = it.getString(R.string.i_would_like_to_be_notified)
            val unsubscribe = it.getString(R.string.you_can_unsubscribe)

            val completeString = "$iWouldLikeToBeNotified $unsubscribe"

            val ssBuilder = SpannableStringBuilder(completeString)
            val boldSpan = StyleSpan(Typeface.BOLD)

            // The bold span starts at the first phrase's length, so it covers the joining space
            // and the whole unsubscribe sentence. Example: with "A" and "B", the text is "A B" and
            // indices 1 to 3 are bold.
            ssBuilder.setSpan(boldSpan, iWouldLikeToBeNotified.length, completeString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            optInText.text = ssBuilder
        }
    }

    /**
     * The phrase is compiled as a regular expression, and every match becomes a link. The
     * transform filter ignores the matched text and always returns the given link as the URL.
     */
    private fun linkify(view: TextView, textToLinkify: String, link: String?) {
        val transformFilter = Linkify.TransformFilter { _, _ -> link }
        Linkify.addLinks(view, Pattern.compile(textToLinkify), null, null, transformFilter)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Throws on attach rather than failing later at the first listener call.
        if (context is RegistrationView) {
            listener = context
        } else {
            throw RuntimeException("${context!!} must implement RegistrationListener")
        }
    }

    private fun readCallingCode(): String {
        // Removes every "+" but keeps any other characters, so "+44" becomes "44" and "+4a"
        // becomes "4a", which validateCallingCode then rejects.
        return countryCallingCodeTextInput.editText!!.text.toString().replace("+", "")
    }

    private fun readPhoneNumber(): String {
        return phoneNumberTextInput.editText!!.text.toString()
    }

    /**
     * These public wrappers let AgreeClickListener read the current field values.
     */
    fun getCallingCode(): String {
        return readCallingCode()
    }

    fun getPhoneNumber(): String {
        return readPhoneNumber()
    }

    /**
     * Both text watchers call this after each edit.
     */
    fun onInputChanged() {
        updateSaveButton()
    }

    private fun updateSaveButton() {
        // Save is enabled only when both fields are non-empty after the plus sign is stripped. A
        // field holding only "+" counts as empty, so Save stays disabled.
        if (readPhoneNumber().isNotEmpty() && readCallingCode().isNotEmpty()) {
            enableSaveButton()
        } else {
            disableSaveButton()
        }
    }

    private fun enableSaveButton() {
        saveButton.isEnabled = true

        context?.let {
            saveButton.setBackgroundColor(AppSession.SessionPrefs.getPrimaryColor(it))
        }
    }

    private fun disableSaveButton() {
        saveButton.isEnabled = false

        context?.let {
            val primaryColor = AppSession.SessionPrefs.getPrimaryColor(it)
            // An alpha of 80 out of 255, about 31 percent opacity, dims the primary color so the
            // button looks disabled.
            saveButton.setBackgroundColor(ColorUtils.setAlphaComponent(primaryColor, 80))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Only the calling code is saved, and only when it is non-empty, so an empty field writes
        // no key.
        if (readCallingCode().isNotEmpty()) {
            outState.putString(CALLING_CODE_KEY, readCallingCode())
        }
    }

    fun validateCallingCode(): Boolean {

        val callingCode = readCallingCode()

        // Digits only, one or more of them: "1" and "45" pass, while "4a" fails.
        if (Pattern.compile("[0-9]+").matcher(callingCode).matches() && callingCode.isNotEmpty()) {
            // A null error clears any error shown earlier.
            countryCallingCodeTextInput.error = null
            return true
        } else {
            // A single-space error puts the field into its error appearance without showing any
            // readable message.
            countryCallingCodeTextInput.error = " "
            return false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
