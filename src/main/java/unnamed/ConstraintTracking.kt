/*
 * Keeps the WorkSpecs that the subclass's matchesWorkSpec accepts and registers with the tracker
 * only while that set is non-empty. Each value the tracker reports is stored and passed to the
 * callback through notifyCallback. Calling replaceWorkSpecs first is required, since
 * notifyCallback returns early while the list is empty.
 */
package unnamed

import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.model.WorkSpec

abstract class ConstraintTracking<T>(
        val tracker: ConstraintTracker<T>
) : ConstraintListener<T> {

    var currentValue: T? = null

    var callback: Callback? = null
        set(value) {
            // Setting the same callback again does nothing; a different one is told the current
            // state at once, using the value last stored by onConstraintChanged.
            if (callback != value) {
                field = value
                notifyCallback(value, currentValue)
            }
        }

    val matchingWorkSpecs = arrayListOf<WorkSpec>()

    val matchingIds = arrayListOf<String>()

    override fun onConstraintChanged(newValue: T) {
        currentValue = newValue
        notifyCallback(callback, newValue)
    }

    fun isWorkSpecConstrained(workSpecId: String): Boolean {
        val value = currentValue
        // True only when a value has arrived, the subclass judges it constrained, and the id was
        // kept by the last replaceWorkSpecs.
        return value != null && isConstrained(value) && workSpecId in matchingIds
    }

    fun replaceWorkSpecs(workSpecs: Iterable<WorkSpec>) {
        matchingWorkSpecs.clear()
        matchingIds.clear()

        workSpecs.filterTo(matchingWorkSpecs) { matchesWorkSpec(it) }
        matchingWorkSpecs.mapTo(matchingIds) { it.id }

        // Example: given three specs of which one matches, this listener is tracked and
        // matchingIds holds one id; given none, it is untracked.
        if (matchingWorkSpecs.isEmpty()) {
            tracker.untrack(this)
        } else {
            tracker.track(this)
        }

        notifyCallback(callback, currentValue)
    }

    fun reset() {
        if (matchingWorkSpecs.isNotEmpty()) {
            matchingWorkSpecs.clear()
            tracker.untrack(this)
        }
    }

    abstract fun matchesWorkSpec(workSpec: WorkSpec): Boolean

    abstract fun isConstrained(value: T): Boolean

    fun notifyCallback(callback: Callback?, currentValue: T?) {
        if (matchingWorkSpecs.isEmpty() || callback == null) return
        if (currentValue == null || isConstrained(currentValue)) {
            callback.onUnconstrained(matchingWorkSpecs)
        } else {
            callback.onConstrained(matchingWorkSpecs)
        }
    }

    interface Callback {

        fun onConstrained(workSpecs: List<WorkSpec>)

        fun onUnconstrained(workSpecs: List<WorkSpec>)
    }
}
