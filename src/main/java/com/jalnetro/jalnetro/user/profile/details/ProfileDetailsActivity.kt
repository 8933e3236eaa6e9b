/*
 * Shows the signed-in user's saved profile in an editable form and saves changes to the server and
 * the local session. onCreate fills the fields from the stored profile and then attaches focus and
 * text listeners. Focusing a field reveals the save button, and each edit re-runs validateForm.
 * submitProfile sends a PATCH and, on success, writes the same values back into the stored
 * profile. Deleting goes through a confirmation dialog, then DeleteUserActivity under request code
 * 1917, whose result is relayed to this screen's caller.
 */
package com.jalnetro.jalnetro.user.profile.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.textfield.TextInputEditText
import com.jalnetro.jalnetro.BaseActivity
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.api.ApiManager
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.api.service.ApiCalls
import com.jalnetro.jalnetro.model2.ApiResult
import com.jalnetro.jalnetro.request.UserRequest
import com.jalnetro.jalnetro.network.NetworkRequest.HttpMethod
import com.jalnetro.jalnetro.user.profile.details.delete.DeleteProfileFragment
import com.jalnetro.jalnetro.user.profile.details.delete.DeleteProfileListener
import com.jalnetro.jalnetro.user.profile.details.delete.DeleteUserActivity
import com.jalnetro.jalnetro.util.AppSession.SessionPrefs
import com.jalnetro.jalnetro.util.SimpleTextWatcher
import com.jalnetro.jalnetro.view.DiscountDrawables

class ProfileDetailsActivity : BaseActivity(), DeleteProfileListener {
    
    private lateinit var profileLayout: ConstraintLayout
    private lateinit var progressBarLayout: LinearLayout
    
    private lateinit var nameTextInputEditText: TextInputEditText
    private lateinit var callingCodeTextInputEditText: TextInputEditText
    private lateinit var phoneNumberTextInputEditText: TextInputEditText
    private lateinit var emailAddressTextView: TextView
    private lateinit var deleteProfile: TextView

    private lateinit var saveButton: Button
    /**
     * Snapshot of the stored profile taken in onCreate, used only to fill the fields; a successful
     * save does not refresh it.
     */
    private lateinit var userModel: com.jalnetro.jalnetro.model.UserAccount
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        // The `!!` makes a stored profile a precondition, so opening this screen with none saved
        // throws. The fields are filled before any listener is attached, so these setText calls
        // neither run validateForm nor show the save button.
        userModel = SessionPrefs.loadProfile(this)!!
        emailAddressTextView.text = userModel.email
        nameTextInputEditText.setText(userModel.name)
        phoneNumberTextInputEditText.setText(userModel.phone)
        // Shown with a leading plus, so a stored 44 appears as "+44"; submitProfile strips the
        // plus again before sending.
        if (userModel.callingCode != null) callingCodeTextInputEditText.setText("+" + userModel.callingCode.toString())

        nameTextInputEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            showSaveButton(hasFocus)
        }

        nameTextInputEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                validateForm()
            }
        })

        callingCodeTextInputEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            showSaveButton(hasFocus)
        }

        callingCodeTextInputEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                validateForm()
            }
        })

        phoneNumberTextInputEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            showSaveButton(hasFocus)
        }

        phoneNumberTextInputEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                validateForm()
            }
        })
        
    }
    
    /**
     * Only reveals the button when a field gains focus; losing focus leaves it visible, and it is
     * hidden again only after a successful save.
     */
    private fun showSaveButton(hasFocus: Boolean) {
        if (hasFocus) {
            saveButton.visibility = View.VISIBLE
        }
    }
    
    override fun bindViews() {
        super.bindViews()
        profileLayout = findViewById(R.id.profileConstraintLayout)
        progressBarLayout = findViewById(R.id.progressBarLayout)

        deleteProfile = findViewById(R.id.deleteProfileTextView)
        saveButton = findViewById(R.id.saveButton)

        emailAddressTextView = findViewById(R.id.emailAddressTextView)
        nameTextInputEditText = findViewById(R.id.nameTextInputEditText)
        callingCodeTextInputEditText = findViewById(R.id.callingCodeTextInputEditText)
        phoneNumberTextInputEditText = findViewById(R.id.phoneNumberTextInputEditText)
    }
    
    override fun setListeners() {
        
        val backButton = findViewById<ImageView>(R.id.backIconImageView)
        backButton.setOnClickListener {
            onBackPressed() 
        }
        // Both this view and the cancel path finish the screen, but with different result codes
        // (-6 here, -8 in cancelEditing), so the caller can tell them apart.
        backView.setOnClickListener { finishAfterDelete() }

        saveButton.setOnClickListener {
            submitProfile()
        }

        deleteProfile.setOnClickListener {
            // The dialog reports confirmation back through onDeleteConfirmed, which this activity
            // implements as a DeleteProfileListener.
            val df = DeleteProfileFragment()
            df.show(supportFragmentManager, "DeleteProfileDialog")
        }

        ordersView.setOnClickListener { cancelEditing()
        }
    }

    private fun cancelEditing() {
        setResult(-8, null)
        finish()
    }

    override fun onDeleteConfirmed() {
        // Request code 1917 must match the check in onActivityResult, or the deletion result is
        // ignored.
        startActivityForResult(
            Intent (this,
                DeleteUserActivity::class.java
            ),
            1917
        )
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // A -6 result is passed on unchanged to this screen's caller, and RESULT_OK closes this
        // screen with RESULT_OK too. Any other result leaves the profile screen open.
        if (requestCode == 1917) {
            if (resultCode == -6) {
                finishAfterDelete()
            }

            if (resultCode == Activity.RESULT_OK) {
                onBackPressed()
            }
        }
    }

    private fun finishAfterDelete() {
        setResult(-6, null)
        finish()
    }

    private fun submitProfile() {
        progressBarLayout.visibility = View.VISIBLE

        // Local request object that shadows the userModel field, so the field is not changed by
        // saving.
        val userModel = UserRequest()
        userModel.name = nameTextInputEditText.text.toString().trim()

        if (callingCodeTextInputEditText.text.toString().trim().isNotEmpty()) {
            // Strips the plus before parsing, so "+351" is sent as 351. If the field is blank,
            // callingCode keeps whatever UserRequest sets by default. A value that is not an
            // integer would throw here, which validateForm guards against by disabling the button.
            userModel.callingCode = callingCodeTextInputEditText.text.toString().trim().replace("+", "").toInt()
        }

        // Unlike name and calling code, the phone text is sent without trimming.
        userModel.phone = phoneNumberTextInputEditText.text.toString()

        ApiManager.getInstance()
        ApiCalls.updateUser(this, userModel, HttpMethod.HttpMethodCodes.patchCode, object : ResponseListener<ApiResult> {
            override fun onResponse(response: ApiResult) {
                progressBarLayout.visibility = View.GONE
                // Passes the request object rather than the server response, so the stored profile
                // gets exactly what was sent.
                saveProfileToModel(userModel)
                closeKeyboard(emailAddressTextView)
                saveButton.visibility = View.GONE
                profileLayout.requestFocus()
            }

            override fun onError(errorCode: Int) {
                progressBarLayout.visibility = View.GONE
                showError(errorCode)
            }
            
        })
        
    }

    private fun saveProfileToModel(model: UserRequest) {
        // Reloads the stored profile instead of using the field. If nothing is stored, the safe
        // calls skip every assignment and null is handed to saveProfile. The `!!` on name and
        // phone cannot fail because submitProfile always sets both.
        val userModel = SessionPrefs.loadProfile(this)
        userModel?.name = model.name!!
        userModel?.callingCode = model.callingCode
        userModel?.phone = model.phone!!
        SessionPrefs.saveProfile(this, userModel)
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, null)
        finish()
    }
    
    override fun applyTheme() {
        setupToolbar()
        val image = findViewById<ImageView>(R.id.profileImageView)
        val text = findViewById<TextView>(R.id.profileTextView)
        selectTab(image, text, R.drawable.ic_user_alt_solid)

        // Starts the button in its enabled style; the first edit then runs validateForm, which may
        // switch it to the translucent style.
        saveButton.background = DiscountDrawables.getDiscountBackground(this)
    }

    private fun validateForm() {

        // Enables saving only when all three fields are non-blank after trimming and the calling
        // code parses as an Int. For example, "Ana", "+351" and "912" enable it, but a code of
        // "abc" disables it.
        if (!nameTextInputEditText.text.toString().trim().isNullOrEmpty()
            && !callingCodeTextInputEditText.text.toString().trim().isNullOrEmpty()
            && !phoneNumberTextInputEditText.text.toString().trim().isNullOrEmpty()) {

            if (isInteger(callingCodeTextInputEditText.text.toString().trim())) {
                saveButton.isEnabled = true
                saveButton.background = DiscountDrawables.getDiscountBackground(this)
                return

            }

        }

        saveButton.isEnabled = false
        saveButton.background = DiscountDrawables.getTranslucentDiscountBackground(this)
    }

    private fun isInteger(text: String): Boolean {
        return try {
            // parseInt accepts a leading plus sign, so the "+44" form written in onCreate passes.
            // Values beyond the Int range, such as "99999999999", fail.
            Integer.parseInt(text)
            true
        } catch (nfe: NumberFormatException) {
            false
        }
    }

    override fun trackScreen() {
        // The same screen name is reported to both trackers.
        AnalyticsManager.getInstance().trackScreen("Profile details screen")
        FirebaseTracker.getInstance().trackScreen(this, "Profile details screen")
    }
    
    override fun getLayoutId(): Int {
        return R.layout.activity_profile_details
    }

    companion object
    
}
