/*
 * Launches the app by fetching family data for the stored family id and routing to the update
 * screen or the home screen. onCreate sets up the layout and gets the FamilyDataViewModel before
 * it requests data, because requestFamilyData reads the lateinit viewModel. The observer shows an
 * error when the result carries a code. Otherwise it reads the FamilyModel, opens the next screen
 * and finishes this activity. An OK activity result reloads the data, and any other result closes
 * the splash.
 */
package com.jalnetro.jalnetro.onboarding.splash

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalnetro.jalnetro.BaseLayoutActivity
import com.jalnetro.jalnetro.PhoenixApplication
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.model.AppUpdateInfo
import com.jalnetro.jalnetro.model.FamilyModel
import com.jalnetro.jalnetro.onboarding.HomeActivity
import com.jalnetro.jalnetro.onboarding.update.UpdateAppActivity
import com.jalnetro.jalnetro.util.Tagged

class SplashScreenActivity : BaseLayoutActivity()
{
    companion object
    {
//--------------------------------------------------------------------------
//
        private fun showErrorCode(activity:SplashScreenActivity, code:Int)
        {
            // Nothing here finishes the activity or starts another screen, unlike the two
            // navigation helpers below.
            activity.showError(code)
        }

//--------------------------------------------------------------------------
//
        private fun openUpdateScreen(activity: SplashScreenActivity, newVersionModel: AppUpdateInfo?,
                                     familyModel: FamilyModel)
        {
            val i = Intent(activity, UpdateAppActivity::class.java)
            // The "family_model" key is the same one openHomeScreen uses, so both next screens get
            // the model under one name.
            i.putExtra("new_version_key", newVersionModel)
            i.putExtra("family_model", familyModel)
            activity.startActivity(i)
            // Finishing removes the splash from the back stack, so Back from the update screen
            // does not return here.
            activity.finish()
        }

//--------------------------------------------------------------------------
//
        private fun openHomeScreen(activity: SplashScreenActivity, familyModel: FamilyModel)
        {
            val i = Intent(activity, HomeActivity::class.java)
            i.putExtra("family_model", familyModel)
            activity.startActivity(i)
            // Finished for the same reason as after opening the update screen.
            activity.finish()
        }
    }

    /**
     * Assigned in onCreate before loadAppConfig runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: FamilyDataViewModel

//--------------------------------------------------------------------------
//
    override fun onCreate(bundle: Bundle?)
    {
        super.onCreate(bundle)
        initLayout()

        // ViewModelProviders scopes the model to this activity, so the same instance survives
        // configuration changes.
        viewModel =
            ViewModelProviders.of(this).get(FamilyDataViewModel::class.java) //init view model
        loadAppConfig()
    }

//--------------------------------------------------------------------------
//
    private fun loadAppConfig()
    {
        // The family id is read again on every call, including a reload triggered from
        // onActivityResult.
        requestFamilyData(PhoenixApplication.getFamilyId(this)) // Loading Data
    }

//--------------------------------------------------------------------------
//
    //check if data request was successful or failure
    private fun requestFamilyData(familyId: String)
    {
        // Each call registers a new observer tied to this activity's lifecycle, so it stops when
        // the activity is destroyed.
        viewModel.getFamilyData(this, familyId)
            .observe(this, Observer<Tagged<*>?> {familyData ->
                if (familyData != null)
                {
                    // A null result is ignored entirely. Any non-null code counts as a failure and
                    // shows that code without reading value.
                    familyData.code?.let {code ->
                        showErrorCode(this, code)
                        // Returns only from the lambda, so no screen opens after an error.
                        return@Observer
                    }

                    //otherwise we can just send the family data over to the next screen.
                    val familyModel = familyData.value!! as FamilyModel
                    // Without a code, the value must be a FamilyModel. A failed version check
                    // leaves appUpdateInfo null, and home opens.
                    if (familyModel.appUpdateInfo?.needUpdate == true)
                    {
                        // Runs only when needUpdate is exactly true; false or null falls through
                        // to the home screen.
                        openUpdateScreen(this, familyModel.appUpdateInfo, familyModel)
                    }
                    else
                    {
                        openHomeScreen(this, familyModel)
                    }
                }
            })
    }

//--------------------------------------------------------------------------
//
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        // requestCode is not checked, so an OK result from any launched activity triggers a
        // reload.
        if (resultCode == Activity.RESULT_OK)
        {
            loadAppConfig()
        }
        else
        {
            // Any non-OK result, including a cancel, ends the splash.
            finish()
        }
    }

//--------------------------------------------------------------------------
//
    override fun trackScreen()
    {
        // The same screen name goes to both trackers, so a rename must change both calls.
        AnalyticsManager.getInstance().trackScreen("Splash screen")
        FirebaseTracker.getInstance().trackScreen(
            this,
            "Splash screen"
        )
    }

//--------------------------------------------------------------------------
//
    override fun bindViews()
    {
    }

//--------------------------------------------------------------------------
//
    override fun setListeners()
    {
    }

//--------------------------------------------------------------------------
//
    override fun initObservers()
    {
    }

//--------------------------------------------------------------------------
//
    override fun getLayoutId(): Int = R.layout.activity_splash_screen
}
