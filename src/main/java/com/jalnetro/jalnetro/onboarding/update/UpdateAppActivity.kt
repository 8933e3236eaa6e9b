/*
 * Shows an app-update prompt built from two intent extras: the family model and the update info.
 * The update info decides the rest of the screen. When an update is forced, the close icon is
 * hidden and back press keeps the default behaviour. Otherwise the close icon and back press both
 * return to HomeActivity with the family model. The update button opens the store at the given
 * link, or at a fixed fallback link.
 */
package com.jalnetro.jalnetro.onboarding.update

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.jalnetro.jalnetro.BaseLayoutActivity
import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.analytics.AnalyticsManager
import com.jalnetro.jalnetro.analytics.FirebaseTracker
import com.jalnetro.jalnetro.model.AppUpdateInfo
import com.jalnetro.jalnetro.model.FamilyModel
import com.jalnetro.jalnetro.onboarding.HomeActivity
import com.jalnetro.jalnetro.util.AppSession
import com.jalnetro.jalnetro.util.StoreLauncher

class UpdateAppActivity : BaseLayoutActivity() {

    private lateinit var familyModel: FamilyModel
    private lateinit var updateButton: Button
    private lateinit var closeIcon: ImageView
    private lateinit var newVersionModel:AppUpdateInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras must be put by the caller, or the !! here or on the next line throws.
        familyModel = intent.getParcelableExtra(HomeActivity.FAMILY_MODEL)!!
        newVersionModel = intent.getParcelableExtra<AppUpdateInfo>(NEW_VERSION_MODEL)!!
        // closeIcon is lateinit, so bindViews must already have run before this point or the
        // access throws.
        if(newVersionModel.forceUpdate)
        {
            closeIcon.visibility = View.GONE
        }else{
            closeIcon.visibility = View.VISIBLE
        }
    }

    override fun bindViews() {
        updateButton = findViewById(R.id.updateButton)
        closeIcon = findViewById(R.id.closeIconImageView)
    }

    override fun applyTheme() {
        updateButton.setBackgroundColor(AppSession.getPrimaryColor(this))

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_update_appliaction
    }

    override fun setListeners() {
        closeIcon.setOnClickListener { onBackPressed() }
        updateButton.setOnClickListener {
            // isEmpty treats both null and "" as missing, so the !! below cannot throw.
            if(!TextUtils.isEmpty(newVersionModel.appLink)){
                StoreLauncher.openStore(this,newVersionModel.appLink!!)
            }else{
                // Used only when appLink is null or empty.
                StoreLauncher.openStore(this,"https://play.google.com/store/apps/details?id=com.example.orderapp&hl=en")
            }
        }
    }

    override fun trackScreen() {
        AnalyticsManager.getInstance().trackScreen("Update application screen")
        FirebaseTracker.getInstance().trackScreen(this, "Update application screen")
    }

    /**
     * The close icon routes here too, so both exits follow the same forced/optional rule.
     */
    override fun onBackPressed() {
        if(newVersionModel.forceUpdate){
            super.onBackPressed()
        }
        else{
            // The family model is passed on so HomeActivity gets the same extra it expects.
            val intent = Intent(this, HomeActivity::class.java)
            intent.putExtra(HomeActivity.FAMILY_MODEL, familyModel)
            startActivity(intent)
            finish()
        }
    }

    companion object {
        const val NEW_VERSION_MODEL = "new_version_key"
    }

}
