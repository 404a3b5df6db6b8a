package unnamed

import androidx.work.Logger as LogTagHelper

/**
 * Holds the log tag for the constraint tracker, built once through the shared prefix helper.
 */
object ConstraintTrackerTag {
    val tag: String = LogTagHelper.tagWithPrefix("ConstraintTracker")
}
