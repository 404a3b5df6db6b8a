/*
 * Turns on the SDK's crash, error and ANR reporting, but only when automatic app-event logging is
 * enabled. initReports asks FeatureManager about each of the three features, and each callback
 * starts its handler only when told the feature is on. Crash shield and thread checks are queried
 * only inside the crash-report callback, so they never start without crash reporting.
 */
package unnamed

import com.facebook.FacebookSdk
import com.facebook.internal.FeatureManager
import com.facebook.internal.instrument.ExceptionAnalyzer
import com.facebook.internal.instrument.crashreport.CrashHandler
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import com.facebook.internal.instrument.errorreport.ErrorReportHandler
import com.facebook.internal.instrument.threadcheck.ThreadCheckHandler

object CrashReportInitializer {
    @JvmStatic
    fun initReports() {
        // Returns before any feature check, so no handler is enabled.
        if (!FacebookSdk.getAutoLogAppEventsEnabled()) {
            return
        }
        FeatureManager.checkFeature(FeatureManager.Feature.CrashReport) { onCrashReport(it) };
        FeatureManager.checkFeature(FeatureManager.Feature.ErrorReport) { onErrorReport(it) };
        FeatureManager.checkFeature(FeatureManager.Feature.AnrReport) { onAnrReport(it) };
    }

    private fun onCrashReport(enabled: Boolean) {
        if (enabled) {
            CrashHandler.enable();
            if (FeatureManager.isEnabled(FeatureManager.Feature.CrashShield)) {
                ExceptionAnalyzer.enable();
                CrashShieldHandler.enable();
            }
            if (FeatureManager.isEnabled(FeatureManager.Feature.ThreadCheck)) {
                ThreadCheckHandler.enable();
            }
        }
    }

    private fun onErrorReport(enabled: Boolean) {
        if (enabled) {
            ErrorReportHandler.enable();
        }
    }

    private fun onAnrReport(listening: Boolean) {
        if (listening) {
            AnrReportSender.start();
        }
    }
}
