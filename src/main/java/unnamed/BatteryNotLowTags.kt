package unnamed

import androidx.work.Logger as LogTagHelper

object BatteryNotLowTags {
    private val TAG: String = LogTagHelper.tagWithPrefix("BatteryNotLowTracker")

    /**
     * Exposes the prefixed tag so other classes log under one name.
     */
    fun getTag(): String = TAG
}
