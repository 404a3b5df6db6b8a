/*
 * Holds one shared log tag built with WorkManager's Logger.tagWithPrefix helper.
 */
package unnamed

import androidx.work.Logger

object ConstraintTrackerTag {
    val tag: String = Logger.tagWithPrefix("ConstraintTracker")
}
