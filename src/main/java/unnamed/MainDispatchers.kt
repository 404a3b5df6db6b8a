@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "OPT_IN_USAGE_ERROR")

package unnamed

import kotlinx.coroutines.DefaultExecutor
import kotlinx.coroutines.Delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.internal.isMissing
import kotlinx.coroutines.internal.systemProp

/**
 * Off unless the system property is set to true.
 */
private val isMainDelayEnabled: Boolean = systemProp("kotlinx.coroutines.main.delay", false)

val mainDelay: Delay = initMainDelay()

/**
 * Falls back to Scheduler.defaultInstance when the flag is off, the default config is missing, or
 * that config is not a Delay.
 */
fun initMainDelay(): Delay = if (isMainDelayEnabled) {
    Dispatchers.Main.run {
        if (isMissing()) DefaultExecutor
        else if (this is Delay) this else DefaultExecutor
    }
} else {
    DefaultExecutor
}
