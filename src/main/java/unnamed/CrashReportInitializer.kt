package unnamed

object CrashReportInitializer {
    @JvmStatic
    fun initReports() {
        // When reporting is not allowed, nothing is registered and none of the callbacks below
        // ever run.
        if (!AppConfig.isReportingAllowed()) {
            return
        }
        FeatureFlags.register(FeatureFlags.Feature.CrashReport) { onCrashReport(it) };
        FeatureFlags.register(FeatureFlags.Feature.ErrorReport) { onErrorReport(it) };
        FeatureFlags.register(FeatureFlags.Feature.AnrReport) { onAnrReport(it) };
    }

    private fun onCrashReport(enabled: Boolean) {
        if (enabled) {
            Metrics.instance.start();
            // CrashShield and ThreadCheck are read only when crash reports switch on, so they
            // never start without crash reporting.
            if (FeatureFlags.isEnabled(FeatureFlags.Feature.CrashShield)) {
                ErrorReporter.init();
                CrashShield.enable();
            }
            if (FeatureFlags.isEnabled(FeatureFlags.Feature.ThreadCheck)) {
                ThreadChecker.start();
            }
        }
    }

    private fun onErrorReport(enabled: Boolean) {
        if (enabled) {
            ErrorReportHandler.start();
        }
    }

    private fun onAnrReport(listening: Boolean) {
        if (listening) {
            AnrReportSender.start();
        }
    }
}
