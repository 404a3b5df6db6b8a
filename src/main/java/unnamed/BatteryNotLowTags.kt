/*
 * Exposes one WorkManager-prefixed log tag, built once when the object initializes.
 */
package unnamed

import androidx.work.Logger

object BatteryNotLowTags {
    private val TAG: String = Logger.tagWithPrefix("BatteryNotLowTracker")

    fun getTag(): String = TAG
}
