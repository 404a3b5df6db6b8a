package unnamed

import androidx.work.NetworkType
import androidx.work.impl.model.WorkSpec

/**
 * A constraint controller that keeps track of when a constraint is **not** met.
 */
class InvertedConstraintController(tracker: ConstraintTracker<Boolean>): ConstraintTracking<Boolean>(tracker) {

    /**
     * Only work specs that require the network are tracked.
     */
    override fun matchesWorkSpec(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiredNetworkType != NetworkType.NOT_REQUIRED
    }

    /**
     * Reports constrained exactly when the tracked value is false.
     */
    override fun isConstrained(isConstrained: Boolean): Boolean {
        return !isConstrained
    }
}
