package unnamed

/**
 * Off unless the system property is set to true.
 */
private val isMainDelayEnabled: Boolean = systemProp("kotlinx.coroutines.main.delay", false)

val mainDelay: DelayDispatcher = initMainDelay()

/**
 * Falls back to Scheduler.defaultInstance when the flag is off, the default config is missing, or
 * that config is not a DelayDispatcher.
 */
fun initMainDelay(): DelayDispatcher = if (isMainDelayEnabled) {
    DefaultsHolder.getDefaultConfig().run {
        if (MainDispatcherChecks.isMissing(this)) Scheduler.defaultInstance
        else if (this is DelayDispatcher) this else Scheduler.defaultInstance
    }
} else {
    Scheduler.defaultInstance
}
