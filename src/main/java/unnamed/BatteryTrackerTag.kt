package unnamed

import androidx.work.Logger as LogTagHelper

/**
 * Holds the log tag for the battery charging tracker, built once through the shared prefix helper.
 */
object BatteryTrackerTag {
    val tag: String = LogTagHelper.tagWithPrefix("BatteryChrgTracker")
}
