/*
 * Receives batches of work specs when they are scheduled or cancelled.
 */
package unnamed

import androidx.work.impl.model.WorkSpec

interface WorkSpecCallback {
    fun onWorkSpecsScheduled(workSpecs: List<WorkSpec>)
    fun onWorkSpecsCancelled(workSpecs: List<WorkSpec>)
}
