/*
 * Shows an error screen whose content is chosen from an integer code passed in the launching
 * Intent. Launcher.start stores the code under "error_code_key" and also uses it as the request
 * code of startActivityForResult. onCreate maps the code to a title, a description and retry
 * visibility, wraps them in an ErrorModel and writes them into the views. Tapping retry returns
 * RESULT_OK with an empty Intent and finishes, so the caller can tell which error was retried only
 * from requestCode.
 */
package com.jalnetro.jalnetro.error

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.jalnetro.jalnetro.BaseLayoutActivity
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker

class ErrorScreenActivity: BaseLayoutActivity() {

    /**
     * The three lateinit views are assigned in bindViews and must be bound before onCreate reads
     * them, or access throws UninitializedPropertyAccessException.
     */
    private lateinit var retryTextView: TextView
    private lateinit var errorTitle: TextView
    private lateinit var errorDescription: TextView

    private var errorCode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.apply {
            // A missing extra defaults to 1, which falls into the generic branch below.
            errorCode = getIntExtra("error_code_key", 1)
        }

        val title: String
        val description: String?
        var retryEnabled = true

        // For example, code 1003 gives the empty-family title, no description and a hidden retry
        // button, while 1002 gives the no-internet texts with retry shown.
        when (errorCode) {
            // no Internet connection
            1002 -> {
                title = getString(R.string.error_no_internet_connection_title)
                description = getString(R.string.error_no_internet_connection_description)
            }
            // empty family, retrying makes no sense
            1003 -> {
                title = getString(R.string.error_empty_family_title)
                description = null
                retryEnabled = false
            }
            else -> {
                title = getString(R.string.error_generic_title)
                description = getString(R.string.error_generic_description)
            }
        }

        val errorModel = ErrorModel(
                errorCode = errorCode,
                errorTitle = title,
                errorDescription = description,
                isRetryEnabled = retryEnabled
        )

        errorTitle.text = errorModel.errorTitle
        // When the description is null, the TextView keeps whatever text the layout gave it.
        errorModel.errorDescription?.let {
            errorDescription.text = it
        }
        // retryEnabled is always non-null here, so this block always runs.
        errorModel.isRetryEnabled?.let {
            retryTextView.visibility = if (!it) View.GONE else View.VISIBLE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_error_screen
    }

    override fun bindViews() {
        retryTextView = findViewById(R.id.retryTextView)
        errorTitle = findViewById(R.id.errorTitle)
        errorDescription = findViewById(R.id.errorDescription)
    }

    override fun onPostCreateHook() {
    }

    override fun setListeners() {
        retryTextView.setOnClickListener {
            finishWithResult(this@ErrorScreenActivity)
        }
    }

    override fun trackScreen() {
        AnalyticsManager.getInstance().trackScreen("Error screen")
        FirebaseTracker.getInstance().trackScreen(this, "Error screen")
    }

    companion object Launcher {

        /**
         * The error code doubles as the request code. A negative value would mean Android delivers
         * no result to the caller.
         */
        fun start(activity: Activity, errorCode: Int) {
            val intent = Intent(activity, ErrorScreenActivity::class.java)
            intent.putExtra("error_code_key", errorCode)
            activity.startActivityForResult(intent, errorCode)
        }

        /**
         * The result Intent carries no extras. The caller only learns that the user chose to
         * retry.
         */
        fun finishWithResult(activity: ErrorScreenActivity) {
            val resultData = Intent()
            activity.setResult(RESULT_OK, resultData)
            activity.finish()
        }
    }
}
