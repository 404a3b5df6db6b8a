/*
 * Applies only to work specs whose constraints require battery-not-low, and reports them
 * constrained exactly when the tracked state is false.
 */
package unnamed

import androidx.work.impl.model.WorkSpec

class BatteryNotLowController(tracker: ConstraintTracker<Boolean>) : ConstraintTracking<Boolean>(tracker) {
    override fun matchesWorkSpec(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiresBatteryNotLow()
    }

    override fun isConstrained(state: Boolean): Boolean {
        return !state
    }
}
