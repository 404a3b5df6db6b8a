/*
 * Holds WorkManager's prefixed log tag for the constraints tracker.
 */
package unnamed

import androidx.work.Logger

class WorkTrackerTag private constructor() {
    companion object {
        @JvmStatic
        val tag: String = Logger.tagWithPrefix("WorkConstraintsTracker")
    }
}
