// Stands in for the coroutine library's JobSupport.removeNode: a handler node leaves the job's handler list.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package unnamed

/**
 * The job's handlers are linked nodes, so unlinking the node removes it from the job's list.
 */
fun BaseJob.removeHandler(handler: CancellationHandler) {
    handler.remove()
}
