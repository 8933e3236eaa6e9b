/*
 * Lets a signed-in user delete their account by confirming with either their password or a
 * four-box code that the server sends on request. Which mode is active is shown only by whether
 * codeLayout is visible. updateDeleteButton, getEnteredPassword and the delete response handler
 * all branch on that visibility. Social-login accounts start in code mode, and password users
 * switch to it through the forgot-password link. Whichever value was entered goes to the delete
 * task as the password. On success the session is cleared and the activity finishes with
 * RESULT_OK.
 */
package com.jalnetro.jalnetro.user.profile.details.delete

import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.google.android.material.textfield.TextInputLayout
import com.jalnetro.jalnetro.BaseActivity
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.api.ApiManager
import com.jalnetro.jalnetro.api.service.ApiCalls
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.callback.VoidListener
import com.jalnetro.jalnetro.model.ApiResult
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.SimpleTextWatcher

class DeleteUserActivity : BaseActivity() {

    private lateinit var deleteProfile: TextView
    private lateinit var forgotPasswordTextView: TextView

    private lateinit var resendCodeTextView: TextView

    private lateinit var errorMessageTextView: TextView

    private lateinit var progressBarLayout: LinearLayout
    private lateinit var passwordLayout: LinearLayout
    private lateinit var codeLayout: LinearLayout

    private lateinit var passwordTextInput: TextInputLayout

    private lateinit var codeFirstTextInput: TextInputLayout
    private lateinit var codeSecondTextInput: TextInputLayout
    private lateinit var codeThirdTextInput: TextInputLayout
    private lateinit var codeFourthTextInput: TextInputLayout

    /**
     * Profile of the signed-in user, read once in onCreate; its email goes into the code-sent
     * message and isSocialLogin picks the starting mode.
     */
    private lateinit var userModel: UserAccount

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The views are used right after this, so super.onCreate must already have bound them; the
        // !! throws if no profile is stored.
        userModel = AppSession.loadProfile(this)!!

        // Social-login accounts are never offered the password field, so they go straight to code
        // mode, which also sends the first code request.
        if (userModel.isSocialLogin) {
            showCodeLayout()
        } else {
            codeLayout.visibility = View.GONE
            passwordLayout.visibility = View.VISIBLE

            forgotPasswordTextView.visibility = View.VISIBLE

            updateDeleteButton()
        }

        updateDeleteButton()
    }

    /**
     * Entering code mode sets codeLayout visible before updateDeleteButton runs, so the button is
     * judged on the four code boxes rather than on the password.
     */
    private fun showCodeLayout() {
        codeLayout.visibility = View.VISIBLE
        passwordLayout.visibility = View.GONE

        forgotPasswordTextView.visibility = View.GONE

        val errorDialogText = findViewById<TextView>(R.id.errorDialogText)

        // The email fills the placeholder in the string resource, telling the user where the code
        // was sent.
        errorDialogText.text =
            String.format(getString(R.string.temporary_code_has_been_sent), userModel.email)

        sendResetCode()
        updateDeleteButton()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_delete_user
    }

    override fun bindViews() {
        super.bindViews()

        codeFirstTextInput = findViewById(R.id.resetCodeFirstTextInput)
        codeSecondTextInput = findViewById(R.id.resetCodeSecondTextInput)
        codeThirdTextInput = findViewById(R.id.resetCodeThirdTextInput)
        codeFourthTextInput = findViewById(R.id.resetCodeFourthTextInput)

        errorMessageTextView = findViewById(R.id.errorMessageTextView)
        progressBarLayout = findViewById(R.id.progressBarLayout)
        passwordLayout = findViewById(R.id.passwordLayout)
        codeLayout = findViewById(R.id.codeLayout)
        resendCodeTextView = findViewById(R.id.resendCodeTextView)
        deleteProfile = findViewById(R.id.deleteProfileTextView)
        passwordTextInput = findViewById(R.id.passwordTextInput)
        forgotPasswordTextView = findViewById(R.id.forgotPasswordTextView)
    }

    override fun setListeners() {
        findViewById<ImageView>(R.id.backIconImageView)
            .setOnClickListener { onBackPressed() }

        backView.setOnClickListener { finishWithResultCancel() }

        // Each tap re-enters code mode and asks the server for a new code, not only the first tap.
        forgotPasswordTextView.setOnClickListener { showCodeLayout() }

        deleteProfile.setOnClickListener { deleteProfile() }

        // Typing in the password clears the server error that deleteProfile may have put on this
        // field.
        passwordTextInput.getEditText()!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                updateDeleteButton()
                passwordTextInput.error = null
            }
        })

        // Each code box clears the errors that showError put on all four boxes and rechecks the
        // button.
        codeFirstTextInput.getEditText()!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                clearCodeErrors()
                updateDeleteButton()

                // Focus moves on only when the box holds exactly one character, so a box holding
                // two or more characters does not advance; the fourth box has no next box.
                if (codeFirstTextInput.editText!!.text.length == 1) {
                    codeSecondTextInput.requestFocus()
                }
            }
        })

        codeSecondTextInput.getEditText()!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                clearCodeErrors()
                updateDeleteButton()

                if (codeSecondTextInput.editText!!.text.length == 1) {
                    codeThirdTextInput.requestFocus()
                }
            }
        })

        codeThirdTextInput.getEditText()!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                clearCodeErrors()
                updateDeleteButton()

                if (codeThirdTextInput.editText!!.text.length == 1) {
                    codeFourthTextInput.requestFocus()
                }
            }
        })

        codeFourthTextInput.getEditText()!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                clearCodeErrors()
                updateDeleteButton()
            }
        })

        resendCodeTextView.setOnClickListener { sendResetCode() }
    }

    /**
     * The progress overlay stays up until the request either completes or fails; failures are
     * shown on the code boxes through showError.
     */
    private fun sendResetCode() {
        progressBarLayout.visibility = View.VISIBLE

        ApiManager.getInstance()
        ApiCalls.requestDeletionCode(this, object : VoidListener() {
            override fun onComplete() {
                progressBarLayout.visibility = View.GONE
            }

            override fun onError(errorCode: Int) {
                progressBarLayout.visibility = View.GONE
                showError(errorCode)
            }
        })

    }

    /**
     * In code mode all four boxes need at least one character: boxes "1", "2", "", "4" leave the
     * button disabled. In password mode any non-empty password enables it.
     */
    private fun updateDeleteButton() {
        if (codeLayout.visibility == View.VISIBLE) {
            if (codeFirstTextInput.editText!!.text.toString().length > 0
                && codeSecondTextInput.editText!!.text.toString().length > 0
                && codeThirdTextInput.editText!!.text.toString().length > 0
                && codeFourthTextInput.editText!!.text.toString().length > 0
            ) {
                enableDeleteButton()
            } else {
                disableDeleteButton()
            }
        } else {
            // Code mode is not visible in this branch, so getEnteredPassword returns the password
            // field's text.
            if (getEnteredPassword().length > 0) {
                enableDeleteButton()
            } else {
                disableDeleteButton()
            }
        }
    }

    private fun enableDeleteButton() {
        deleteProfile.isEnabled = true
        deleteProfile.setBackgroundColor(AppSession.getPrimaryColor(this))
    }

    private fun disableDeleteButton() {
        deleteProfile.isEnabled = false
        // An alpha of 80 out of 255 (about 31% opacity) gives the faded look of the disabled
        // button.
        deleteProfile.setBackgroundColor(
            ColorUtils.setAlphaComponent(
                AppSession.getPrimaryColor(this), 80
            )
        )
    }

    /**
     * Boxes holding "1", "2", "3", "4" give "1234". Each box's whole text is concatenated, so the
     * result is longer if a box holds more than one character.
     */
    private fun getEnteredCode(): String {
        return codeFirstTextInput.getEditText()!!
            .getText()
            .toString() +
                codeSecondTextInput.getEditText()!!.getText().toString() +
                codeThirdTextInput.getEditText()!!.getText().toString() +
                codeFourthTextInput.getEditText()!!.getText().toString()
    }

    /**
     * Returns the credential that deleteProfile sends, taken from whichever mode is visible.
     */
    private fun getEnteredPassword(): String {
        return if (codeLayout.visibility == View.VISIBLE) {
            getEnteredCode()
        } else {
            passwordTextInput.getEditText()!!.getText().toString()
        }
    }

    override fun applyTheme() {
        setupToolbar()

        selectTab(
            findViewById(R.id.profileImageView),
            findViewById(R.id.profileTextView),
            R.drawable.ic_user_alt_solid
        )

        // Starts the button at full primary colour; disableDeleteButton later replaces it with the
        // faded colour when input is missing.
        deleteProfile.setBackgroundColor(AppSession.getPrimaryColor(this))
    }

    override fun trackScreen() {
        AnalyticsManager.getInstance().trackScreen("Delete user screen")
        FirebaseTracker.getInstance().trackScreen(this, "Delete user screen")
    }

    private fun finishWithResultCancel() {
        setResult(RESULT_CANCEL, null)
        finish()
    }

    /**
     * The listener is built first and then passed both to checkConnectionAndRun and to the
     * DeleteAccountTask it runs.
     */
    private fun deleteProfile() {
        progressBarLayout.visibility = View.VISIBLE

        ApiManager.getInstance()
        // The credential is read when the button is tapped, so edits made while the request is
        // running do not change what is sent.
        val password = getEnteredPassword()
        (object :
            ResponseListener<ApiResult> {
            override fun onResponse(response: ApiResult) {
                // Analytics are logged for every server response, including rejected ones, but not
                // for onError failures.
                trackDeleteProfile()
                progressBarLayout.visibility = View.GONE
                // The !! throws if the response carries no result flag.
                if (response.result!!) {
                    onDeleteSuccess()
                } else {
                    // In code mode a rejection marks all four boxes and shows the message, but
                    // only when an error text is present. In password mode the text is set on the
                    // field, and a null error clears it.
                    if (codeLayout.visibility == View.VISIBLE) {
                        if (response.error != null) {
                            showError(response.error!!)
                        }
                    } else {
                        passwordTextInput.error = response.error
                    }
                }
            }

            override fun onError(errorCode: Int) {
                progressBarLayout.visibility = View.GONE
                showError(errorCode)
            }
        }).let { ApiCalls.checkConnectionAndRun(this, it, ApiCalls.DeleteAccountTask(password, this, it)) }
    }

    /**
     * Undoes everything showError sets, so the next keystroke hides a stale code error.
     */
    private fun clearCodeErrors() {
        codeFirstTextInput.error = null
        codeSecondTextInput.error = null
        codeThirdTextInput.error = null
        codeFourthTextInput.error = null
        errorMessageTextView.visibility = View.GONE
    }

    private fun trackDeleteProfile() {
        AnalyticsManager.getInstance().logEventWithBundle("Delete profile", null)
        FirebaseTracker.getInstance().logEventSanitized("Delete profile")
    }

    /**
     * The stored session is cleared before the activity finishes, so the caller receives RESULT_OK
     * after the local profile is already gone.
     */
    private fun onDeleteSuccess() {
        AppSession.clearSession(this)
        setResult(RESULT_OK, null)
        finish()
    }

    private fun showError(message: String) {
        // A single space puts each box into its error state without a per-box message; the actual
        // text appears once, in errorMessageTextView.
        codeFirstTextInput.error = " "
        codeSecondTextInput.error = " "
        codeThirdTextInput.error = " "
        codeFourthTextInput.error = " "

        errorMessageTextView.visibility = View.VISIBLE
        errorMessageTextView.text = message
    }

    companion object {
        // Result code set when the user leaves via the cancel button
        private const val RESULT_CANCEL = -6
    }
}
