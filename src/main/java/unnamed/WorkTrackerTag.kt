package unnamed

import androidx.work.Logger as WorkLogger

/**
 * Holds only a shared log tag; the private constructor means it is never instantiated.
 */
class WorkTrackerTag private constructor() {
    companion object {
        @JvmStatic
        val tag: String = WorkLogger.tagWithPrefix("WorkConstraintsTracker")
    }
}
