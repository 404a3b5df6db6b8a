package unnamed

import android.os.Build.VERSION.SDK_INT
import androidx.work.Data
import androidx.work.impl.workers.ConstraintTrackingWorker
import androidx.work.impl.Scheduler
import androidx.work.impl.model.WorkSpec

/**
 * Returns [workSpec] unchanged unless it requires battery-not-low or storage-not-low and its
 * worker isn't already [ConstraintTrackingWorker]. Otherwise returns a copy that runs
 * [ConstraintTrackingWorker], with the original worker class name added to its input.
 */
fun redirectToConstraintWorker(workSpec: WorkSpec): WorkSpec {
    val constraints = workSpec.constraints
    val workerClassName = workSpec.workerClassName
    // Redirect only when battery or storage constraints are set on another worker
    if (workerClassName == ConstraintTrackingWorker::class.java.name ||
        !constraints.requiresBatteryNotLow() && !constraints.requiresStorageNotLow()
    ) {
        // Already the tracking worker, or no battery/storage constraint: wrapping again would lose
        // the real class name.
        return workSpec
    } else {
        // Keeps the original input and adds the real worker class name under that key for the
        // tracking worker to read.
        val data = Data.Builder()
            .putAll(workSpec.input)
            .putString(
                "androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME",
                workerClassName
            )
            .build()
        // Returns a copy; the passed workSpec is left unchanged.
        return workSpec
            .let { WorkSpec(it).apply { this.workerClassName = ConstraintTrackingWorker::class.java.name; this.input = data } }
    }
}

/**
 * Applies compatibility fixes across `workSpec` to enforce `constraints` in manually scheduled
 * jobs.
 *
 * @param schedulers A list of [Scheduler]s used with [androidx.work.WorkManager].
 * @param workSpec The [WorkSpec] to check.
 * @return The updated [WorkSpec] with a potentially updated class name string.
 */
fun applyCompatFix(schedulers: List<Scheduler>, workSpec: WorkSpec): WorkSpec {

    var updatedWorkSpec = workSpec
    // On API 23 to 25 a spec with those constraints is always redirected.
    if (SDK_INT >= 23 && SDK_INT < 26) {
        updatedWorkSpec = redirectToConstraintWorker(updatedWorkSpec)
    } else if (SDK_INT <= 22 && hasSchedulerClass(
            schedulers, "androidx.work.impl.background.gcm.GcmScheduler"
        )
    )
        // On API 22 and below only when a GcmScheduler is in use; API 26 and above is never
        // changed.
        updatedWorkSpec = redirectToConstraintWorker(updatedWorkSpec)

    return updatedWorkSpec
}

/**
 * @param schedulers List of [Scheduler] for [androidx.work.WorkManager]
 * @param className Name of the class to check with
 * @return `true`, if any scheduler is an instance of the class
 */
private fun hasSchedulerClass(schedulers: List<Scheduler>, className: String): Boolean {
    try {
        // Looked up by name, so a missing class gives false instead of failing.
        val clazz = Class.forName(className)
        for (schedulerEntry in schedulers) {
            if (clazz.isAssignableFrom(schedulerEntry.javaClass)) {
                return true
            }
        }
    } catch (e: ClassNotFoundException) {
        return false
    }

    return false
}
