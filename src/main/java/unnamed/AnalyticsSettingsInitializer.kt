package unnamed

import com.facebook.appevents.aam.MetadataIndexer as AamManager
import com.facebook.appevents.eventdeactivation.EventDeactivationManager
import com.facebook.appevents.iap.InAppPurchaseManager as InAppPurchaseLogger
import com.facebook.appevents.ml.ModelManager as PrivacyProtectionManager
import com.facebook.appevents.restrictivedatafilter.RestrictiveDataManager as RestrictiveDataFilter
import com.facebook.internal.FeatureManager as FeatureGate
import com.facebook.internal.FetchedAppSettings as AppSettings
import com.facebook.internal.FetchedAppSettingsManager as AppSettingsManager

/**
 * Fetches app settings once and switches on each analytics feature its gate allows.
 */
object AnalyticsSettingsInitializer {

    @JvmStatic
    fun init() {
        if (CrashShield.hasCrashed(AnalyticsSettingsInitializer::class.java)) return
        try {
            // Work happens in the async callback, so the surrounding catch only covers starting
            // the fetch, not the callback bodies.
            AppSettingsManager.getAppSettingsAsync(object : AppSettingsManager.FetchedAppSettingsCallback {
                override fun onSuccess(fetchedAppSettings: AppSettings?) {
                    // Each feature is only ever enabled here; a false gate leaves it in whatever
                    // state it already had.
                    FeatureGate.checkFeature(FeatureGate.Feature.AAM) { enabled: Boolean -> enableAam(enabled) }

                    // restrictive data filters
                    FeatureGate.checkFeature(FeatureGate.Feature.RestrictiveDataFiltering) { enabled: Boolean -> enableRestrictiveDataFiltering(enabled) }

                    FeatureGate.checkFeature(FeatureGate.Feature.PrivacyProtection) { enabled: Boolean -> enablePrivacyProtection(enabled) }

                    FeatureGate.checkFeature(FeatureGate.Feature.EventDeactivation) { enabled: Boolean -> enableEventDeactivation(enabled) }

                    FeatureGate.checkFeature(FeatureGate.Feature.IapLogging) { enabled: Boolean -> enableIapLogging(enabled) }
                }

                // A failed settings fetch leaves every feature untouched.
                override fun onError() {}
                private fun enableAam(enabled: Boolean) {
                    if (enabled) {
                        AamManager.enable()
                    }
                }

                private fun enableRestrictiveDataFiltering(enabled: Boolean) {
                    if (enabled) {
                        RestrictiveDataFilter.enable()
                    }
                }

                private fun enablePrivacyProtection(enabled: Boolean) {
                    if (enabled) {
                        PrivacyProtectionManager.enable()
                    }
                }

                private fun enableEventDeactivation(enabled: Boolean) {
                    if (enabled) {
                        EventDeactivationManager.enable()
                    }
                }

                private fun enableIapLogging(enabled: Boolean) {
                    if (enabled) {
                        InAppPurchaseLogger.enableAutoLogging()
                    }
                }
            })
        } catch (t: Throwable) {
            CrashShield.reportCrash(t, AnalyticsSettingsInitializer::class.java)
        }
    }
}
