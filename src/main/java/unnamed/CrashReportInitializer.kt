package unnamed

import com.facebook.FacebookSdk
import com.facebook.internal.FeatureManager as FeatureFlags
import com.facebook.internal.instrument.ExceptionAnalyzer as ErrorReporter
import com.facebook.internal.instrument.crashreport.CrashHandler as Metrics
import com.facebook.internal.instrument.crashshield.CrashShieldHandler as CrashShield
import com.facebook.internal.instrument.errorreport.ErrorReportHandler
import com.facebook.internal.instrument.threadcheck.ThreadCheckHandler as ThreadChecker

object CrashReportInitializer {
    @JvmStatic
    fun initReports() {
        // When reporting is not allowed, nothing is registered and none of the callbacks below
        // ever run.
        if (!FacebookSdk.getAutoLogAppEventsEnabled()) {
            return
        }
        FeatureFlags.checkFeature(FeatureFlags.Feature.CrashReport) { onCrashReport(it) };
        FeatureFlags.checkFeature(FeatureFlags.Feature.ErrorReport) { onErrorReport(it) };
        FeatureFlags.checkFeature(FeatureFlags.Feature.AnrReport) { onAnrReport(it) };
    }

    private fun onCrashReport(enabled: Boolean) {
        if (enabled) {
            Metrics.enable();
            // CrashShield and ThreadCheck are read only when crash reports switch on, so they
            // never start without crash reporting.
            if (FeatureFlags.isEnabled(FeatureFlags.Feature.CrashShield)) {
                ErrorReporter.enable();
                CrashShield.enable();
            }
            if (FeatureFlags.isEnabled(FeatureFlags.Feature.ThreadCheck)) {
                ThreadChecker.enable();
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
