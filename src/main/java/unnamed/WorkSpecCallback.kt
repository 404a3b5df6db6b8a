package unnamed

/**
 * Receives batches of work specs as they are scheduled or cancelled.
 */
interface WorkSpecCallback {
    fun onWorkSpecsScheduled(workSpecs: List<WorkSpec>)
    fun onWorkSpecsCancelled(workSpecs: List<WorkSpec>)
}
