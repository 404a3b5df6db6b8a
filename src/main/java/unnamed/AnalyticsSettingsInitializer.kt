/*
 * Once the app settings have been fetched in the background, checks five features through
 * FeatureManager and turns on the matching subsystem for each one reported enabled: metadata
 * indexing, restrictive data filtering, the model manager, event deactivation and in-app purchase
 * auto logging. A fetch error does nothing, so none of them is enabled in that case. Each enable
 * helper ignores false, so a disabled feature leaves its subsystem as it was and does not switch
 * it off. CrashShield guards the entry point: once this class is marked as crashed, init returns
 * at once, and any throwable from the getAppSettingsAsync call is reported instead of thrown.
 */
package unnamed

import com.facebook.appevents.aam.MetadataIndexer
import com.facebook.appevents.eventdeactivation.EventDeactivationManager
import com.facebook.appevents.iap.InAppPurchaseManager
import com.facebook.appevents.ml.ModelManager
import com.facebook.appevents.restrictivedatafilter.RestrictiveDataManager
import com.facebook.internal.FeatureManager
import com.facebook.internal.FetchedAppSettings
import com.facebook.internal.FetchedAppSettingsManager

object AnalyticsSettingsInitializer {

    @JvmStatic
    fun init() {
        // The crash check runs first, so a class already recorded as failed makes no further
        // calls.
        if (CrashShield.hasCrashed(AnalyticsSettingsInitializer::class.java)) return
        try {
            FetchedAppSettingsManager.getAppSettingsAsync(object : FetchedAppSettingsManager.FetchedAppSettingsCallback {
                override fun onSuccess(fetchedAppSettings: FetchedAppSettings?) {
                    // The fetched settings object is not read; each feature's state comes only
                    // from FeatureManager.
                    FeatureManager.checkFeature(FeatureManager.Feature.AAM) { enabled: Boolean -> enableAam(enabled) }

                    // restrictive data filters
                    FeatureManager.checkFeature(FeatureManager.Feature.RestrictiveDataFiltering) { enabled: Boolean -> enableRestrictiveDataFiltering(enabled) }

                    FeatureManager.checkFeature(FeatureManager.Feature.PrivacyProtection) { enabled: Boolean -> enablePrivacyProtection(enabled) }

                    FeatureManager.checkFeature(FeatureManager.Feature.EventDeactivation) { enabled: Boolean -> enableEventDeactivation(enabled) }

                    FeatureManager.checkFeature(FeatureManager.Feature.IapLogging) { enabled: Boolean -> enableIapLogging(enabled) }
                }

                override fun onError() {}
                private fun enableAam(enabled: Boolean) {
                    if (enabled) {
                        MetadataIndexer.enable()
                    }
                }

                private fun enableRestrictiveDataFiltering(enabled: Boolean) {
                    if (enabled) {
                        RestrictiveDataManager.enable()
                    }
                }

                private fun enablePrivacyProtection(enabled: Boolean) {
                    if (enabled) {
                        ModelManager.enable()
                    }
                }

                private fun enableEventDeactivation(enabled: Boolean) {
                    if (enabled) {
                        EventDeactivationManager.enable()
                    }
                }

                private fun enableIapLogging(enabled: Boolean) {
                    if (enabled) {
                        InAppPurchaseManager.enableAutoLogging()
                    }
                }
            })
        } catch (t: Throwable) {
            CrashShield.reportCrash(t, AnalyticsSettingsInitializer::class.java)
        }
    }
}
