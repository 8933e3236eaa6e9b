/*
 * Loads a family for the splash screen and runs a chain of dependent requests before putting one
 * result into a LiveData. The family fetch stores the background, id and name as preferences.
 * Next, the customization request saves each theme color it returns, then any saved push token is
 * sent, then a profile may be rebuilt from an older token, and finally a version check attaches
 * update info. Each step starts the next from its success callback, so the order is fixed. Errors
 * in the family, customization or current-user step end the chain with an error code, while
 * push-token and version-check failures still publish the family.
 */
package com.jalnetro.jalnetro.onboarding.splash

import android.content.Context
import android.preference.PreferenceManager
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalnetro.jalnetro.api.ApiManager
import com.jalnetro.jalnetro.api.service.ApiCalls
import com.jalnetro.jalnetro.api.service.FamilyApi
import com.jalnetro.jalnetro.api.service.PushTokenApi
import com.jalnetro.jalnetro.model.AppUpdateInfo
import com.jalnetro.jalnetro.model.FamilyModel
import com.jalnetro.jalnetro.model.ThemeColors
import com.jalnetro.jalnetro.model.UserAccount
import com.jalnetro.jalnetro.callback.ResponseListener
import com.jalnetro.jalnetro.callback.VoidListener
import com.jalnetro.jalnetro.util.ColorNormalizer
import com.jalnetro.jalnetro.util.Tagged
import com.jalnetro.jalnetro.util.AppSession

class FamilyDataViewModel : ViewModel() {

    /**
     * Holds the one result of the chain. On success it is a Tagged with the family and a null
     * code; on failure it has a null family and the error code. It stays null until the first
     * getFamilyData call, and the !! in postError and publishFamily relies on that call having
     * been made.
     */
    private var familyLiveData: MutableLiveData<Tagged<FamilyModel>>? = null

    fun getFamilyData(
        context: Context,
        familyId: String
    ): MutableLiveData<Tagged<FamilyModel>> {
        // The LiveData and the request are created once per ViewModel, and again after an error so
        // that a retry reloads. Other later calls, even with another familyId, return the same data.
        if (familyLiveData == null || familyLiveData!!.value?.code != null) {
            familyLiveData = MutableLiveData()
            loadFamily(context, familyId)
        }
        // The LiveData is returned before the request finishes, and observers get a value only
        // when a callback in the chain sets it.
        return familyLiveData as MutableLiveData<Tagged<FamilyModel>>
    }

    /**
     * On success the family's preferences are written before the customization request starts, so
     * they stay stored even if a later step fails.
     */
    private fun loadFamily(context: Context, familyId: String) {
        ApiManager.getInstance()
        ApiManager.getInstance().familyApi.fetchFamily(
            context,
            familyId,
            object : ResponseListener<FamilyModel> {
                override fun onResponse(familyModel: FamilyModel) {
                    saveFamilyPrefs(context, familyModel)
                    fetchCustomizations(context, familyId, familyModel)
                }

                override fun onError(errorCode: Int) {
                    postError(errorCode)
                }
            })
    }

    /**
     * The background path and name go through AppSession. The numeric family id goes straight into
     * default shared preferences with apply, which updates memory at once and writes to disk
     * asynchronously.
     */
    private fun saveFamilyPrefs(context: Context, familyModel: FamilyModel) {
        AppSession.putStringPref(
            context,
            "background_image_url_key",
            familyModel.realBackgroundPath
        )
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putInt("family_id_key", familyModel.familyId)
            .apply()
        AppSession.putStringPref(
            context,
            "family_name_key",
            familyModel.name
        )
    }

    /**
     * The same callback goes both to checkConnectionAndRun and into the runnable, and its
     * onResponse continues the chain with loadStoredFamily.
     */
    private fun fetchCustomizations(
        context: Context,
        familyId: String,
        familyModel: FamilyModel
    ) {
        ApiManager.getInstance()
        val callback = CustomisationCallback(this, context, familyModel)
        FamilyApi.checkConnectionAndRun(
            context,
            callback,
            FamilyApi.CustomizationsRunnable(
                context,
                familyId,
                callback
            )
        )
    }

    /**
     * A non-empty saved push token is uploaded with FallbackCallback as the listener. With no
     * token, onComplete is called directly, so both branches reach the same next step.
     */
    private fun loadStoredFamily(context: Context, familyModel: FamilyModel) {
        val callback = FallbackCallback(this, context, familyModel)

        ApiManager.getInstance()
        val savedToken = AppSession.getFcmToken(context)
        if (!TextUtils.isEmpty(savedToken)) {
            if (savedToken != null) {
                PushTokenApi.savePushToken(context, savedToken, callback)
            }
        } else {
            callback.onComplete()
        }
    }

    /**
     * Observers see a null family with this code. Because the code is non-null, the next
     * getFamilyData call starts a fresh load.
     */
    private fun postError(code: Int) {
        familyLiveData!!.setValue(Tagged(null, code))
    }

    /**
     * This is the last check before success. For example, two restaurants publish Tagged(family,
     * null), while zero restaurants or a null list publish Tagged(null, 1003).
     */
    private fun publishFamily(familyModel: FamilyModel) {
        val restaurants = familyModel.restaurants
        if (restaurants != null && restaurants.size > 0) {
            familyLiveData!!.setValue(Tagged(familyModel, null))
        } else {
            // the family has no restaurants
            postError(1003)
        }
    }

    /**
     * Each theme color that is present is run through ColorNormalizer and stored under its own
     * key. A missing color leaves any value stored earlier unchanged.
     */
    private class CustomisationCallback(
        private val viewModel: FamilyDataViewModel,
        private val context: Context,
        private val familyModel: FamilyModel
    ) :
        ResponseListener<ThemeColors> {

        override fun onResponse(themeColors: ThemeColors) {
            val offerBannerColor = themeColors.offerBannerColor
            if (offerBannerColor != null) {
                val normalizedColor = ColorNormalizer.normalizeColor(offerBannerColor)
                AppSession.putStringPref(
                    context,
                    "offer_banner_color_key",
                    normalizedColor
                )
            }
            val backgroundGradient2 = themeColors.backgroundGradient2
            if (backgroundGradient2 != null) {
                val normalizedColor = ColorNormalizer.normalizeColor(backgroundGradient2)
                AppSession.putStringPref(
                    context,
                    "background_gradient_to_key",
                    normalizedColor
                )
            }
            val backgroundGradient1 = themeColors.backgroundGradient1
            if (backgroundGradient1 != null) {
                val normalizedColor = ColorNormalizer.normalizeColor(backgroundGradient1)
                AppSession.putStringPref(
                    context,
                    "background_gradient_from_key",
                    normalizedColor
                )
            }
            val textColor = themeColors.textColor
            if (textColor != null) {
                val normalizedColor = ColorNormalizer.normalizeColor(textColor)
                AppSession.putStringPref(
                    context,
                    "text_color_key",
                    normalizedColor
                )
            }
            val offerTextColor = themeColors.offerTextColor
            if (offerTextColor != null) {
                val normalizedColor = ColorNormalizer.normalizeColor(offerTextColor)
                AppSession.putStringPref(
                    context,
                    "offer_text_color_key",
                    normalizedColor
                )
            }
            // offerColor is stored under the accent key, not under an offer key.
            val offerColor = themeColors.offerColor
            if (offerColor != null) {
                val normalizedColor = ColorNormalizer.normalizeColor(offerColor)
                AppSession.putStringPref(
                    context,
                    "accent_color_key",
                    normalizedColor
                )
            }
            val primaryColor = themeColors.primaryColor
            if (primaryColor != null) {
                val normalizedColor = ColorNormalizer.normalizeColor(primaryColor)
                AppSession.putStringPref(
                    context,
                    "primary_color_key",
                    normalizedColor
                )
            }
            // The 80 variant goes to the light key and the 45 variant to the dark key.
            val primary80Color = themeColors.primary80Color
            if (primary80Color != null) {
                val normalizedColor = ColorNormalizer.normalizeColor(primary80Color)
                AppSession.putStringPref(
                    context,
                    "light_primary_color_key",
                    normalizedColor
                )
            }
            val primary45Color = themeColors.primary45Color
            if (primary45Color != null) {
                val normalizedColor = ColorNormalizer.normalizeColor(primary45Color)
                AppSession.putStringPref(
                    context,
                    "dark_primary_color_key",
                    normalizedColor
                )
            }

            // Runs only after all present colors have been written.
            viewModel.loadStoredFamily(context, familyModel)
        }

        /**
         * A customization error ends the chain here, so no push token, profile or version step
         * runs.
         */
        override fun onError(errorCode: Int) {
            viewModel.postError(errorCode)
        }
    }

    /**
     * Used after a profile was rebuilt from a bare token. The current-user response overwrites
     * that partial profile with the full account and then moves on to the version check. On
     * failure the token-only profile stays saved and the chain ends with the error.
     */
    private class ProfileSaveCallback(
        private val viewModel: FamilyDataViewModel,
        private val context: Context,
        private val familyModel: FamilyModel
    ) :
        ResponseListener<UserAccount> {

        override fun onResponse(userAccount: UserAccount) {
            AppSession.saveProfile(context, userAccount)
            viewModel.fetchCustomisation(context, familyModel)
        }

        override fun onError(errorCode: Int) {
            viewModel.postError(errorCode)
        }
    }

    /**
     * After the push-token step, completion moves on to the profile check. An error publishes the
     * family at once, without the profile step or update info.
     */
    private class FallbackCallback(
        private val viewModel: FamilyDataViewModel,
        private val context: Context,
        private val familyModel: FamilyModel
    ) :
        VoidListener() {

        override fun onComplete() {
            viewModel.ensureProfileThenLoad(context, familyModel)
        }

        override fun onError(errorCode: Int) {
            viewModel.publishFamily(familyModel)
        }
    }

    /**
     * The version check reads the family id from AppSession, not the familyId passed to
     * getFamilyData. Its result only decides whether appUpdateInfo is set, because both branches
     * publish.
     */
    private fun fetchCustomisation(context: Context, familyModel: FamilyModel) {
        ApiManager.getInstance()
        val callback = object : ResponseListener<AppUpdateInfo> {
            override fun onResponse(appUpdateInfo: AppUpdateInfo) {
                familyModel.appUpdateInfo = appUpdateInfo
                publishFamily(familyModel)
            }

            override fun onError(errorCode: Int) {
                publishFamily(familyModel)
            }
        }
        ApiCalls.checkConnectionAndRun(
            context,
            callback,
            ApiCalls.CheckVersionTask(
                context,
                AppSession.getFamilyId(context),
                callback
            )
        )
    }

    /**
     * If no profile is stored but profile_settings holds a non-empty IWaiterToken, a profile with
     * only that token is saved and the current user is fetched before the version check. An
     * existing profile, or a missing or empty token, goes straight to fetchCustomisation.
     */
    private fun ensureProfileThenLoad(context: Context, familyModel: FamilyModel) {
        val profile = AppSession.loadProfile(context)
        val token = context.getSharedPreferences("profile_settings", Context.MODE_PRIVATE)
            .getString("IWaiterToken", "")
        if (profile == null && !TextUtils.isEmpty(token)) {
            // build a profile from the token kept in profile_settings
            val migratedAccount = UserAccount()
            migratedAccount.token = token
            AppSession.saveProfile(context, migratedAccount)
            ApiManager.getInstance()
            val callback = ProfileSaveCallback(this, context, familyModel)
            ApiCalls.checkConnectionAndRun(
                context,
                callback,
                ApiCalls.CurrentUserTask(
                    context,
                    callback
                )
            )
        } else {
            fetchCustomisation(context, familyModel)
        }
    }
}
