/*
 * Combines several constraint controllers to decide which work specs may be passed on to the
 * listener. schedule gives every controller the same spec set, and the controllers call back into
 * onConstrained or onUnconstrained. Specs from onConstrained reach onWorkSpecsScheduled only when
 * no controller still constrains them. Specs from onUnconstrained go straight to
 * onWorkSpecsCancelled. One lock serializes scheduling, callbacks, queries and reset.
 */
package unnamed

import androidx.work.impl.model.WorkSpec
import androidx.work.Logger

/**
 * Tracks a set of constraint controllers and notifies the callback when the constraints
 * of the given work specs are met or no longer met.
 */
class WorkConstraintsTracker(val listener: WorkSpecCallback?, val constraintControllers: Array<ConstraintTracking<*>>) : WorkSpecScheduler, ConstraintTracking.Callback {

    /**
     * This is the shared monitor for every method, so controller callbacks cannot interleave with
     * schedule or reset.
     */
    val lock = Any()

    /**
     * Builds seven controllers. The last four share the same network tracker, and the charging
     * tracker is wrapped in InvertedConstraintController.
     */
    constructor(trackers: Trackers, callback: WorkSpecCallback?) : this(callback, arrayOf<ConstraintTracking<*>>(BatteryNotLowController(trackers.batteryTracker()), StorageNotLowController(trackers.storageTracker()), InvertedConstraintController(trackers.chargingTracker()), NetworkConnectedController(trackers.networkTracker()), NetworkUnmeteredController(trackers.networkTracker()), NetworkNotRoamingController(trackers.networkTracker()), NetworkMeteredController(trackers.networkTracker())))

    override fun schedule(workSpecs: Iterable<WorkSpec>) {
        synchronized(lock) {
            // Callbacks are detached first so that no controller reports while others still hold
            // the old spec set, and they are reattached once all controllers are updated.
            for (controller in constraintControllers) {
                controller.callback = null
            }
            for (controller in constraintControllers) {
                controller.replaceWorkSpecs(workSpecs)
            }
            for (controller in constraintControllers) {
                controller.callback = this
            }
        }
    }

    override fun onConstrained(workSpecs: List<WorkSpec>) {
        synchronized(lock) {
            val toSchedule = mutableListOf<WorkSpec>()
            for (workSpec in workSpecs) {
                // A spec reported by one controller is still dropped if any other controller
                // constrains it. Calling isUnconstrained here re-enters the lock, which works
                // because JVM monitors are reentrant.
                if (isUnconstrained(workSpec.id))
                    toSchedule.add(workSpec)
            }
            for (w in toSchedule) {
                Logger.get().debug(WorkTrackerTag.tag, "Constraints met for $w")
            }
            // The listener is called even with an empty list when every reported spec is still
            // constrained.
            listener?.onWorkSpecsScheduled(toSchedule)
        }
    }

    override fun onUnconstrained(workSpecs: List<WorkSpec>) {
        synchronized(lock) {
            // No cross-check is made here, so one controller's report is enough to cancel the
            // specs.
            listener?.onWorkSpecsCancelled(workSpecs)
        }
    }

    fun isUnconstrained(workSpecId: String): Boolean {
        synchronized(lock) {
            // firstOrNull stops at the first constraining controller, so only that one is logged.
            // The method returns true only when no controller constrains the id.
            val controller = constraintControllers.firstOrNull {
                it.isWorkSpecConstrained(workSpecId)
            }
            if (controller != null)
                Logger.get().debug(WorkTrackerTag.tag, "Work $workSpecId constrained by ${controller::class.java.simpleName}")
            return controller == null
        }
    }

    override fun reset() {
        synchronized(lock) {
            for (controller in constraintControllers) {
                controller.reset()
            }
        }
    }
}
