// Stands in for the coroutine library's job base: one completion state, no children.
package unnamed

/**
 * Returned by makeCompleting while completion waits; this base has no children, so it never is.
 */
@JvmField
val SUSPENDED = BracketedSymbol("COMPLETING_WAITING_CHILDREN")

abstract class BaseJob {
    private val incomplete = Any()

    @Volatile
    private var state: Any? = incomplete

    open fun isActive(): Boolean = state === incomplete

    open fun toDebugString(): String =
        ObjectDebug.classSimpleName(this) + "{" + (if (isActive()) "Active" else "Completed") + "}@" + ObjectDebug.hexAddress(this)

    fun makeCompleting(proposedUpdate: Any?): Any? {
        synchronized(this) {
            check(state === incomplete) { "Job ${toDebugString()} is already complete; but is being completed with $proposedUpdate" }
            state = proposedUpdate
        }
        onCompletionState(proposedUpdate)
        return proposedUpdate
    }

    open fun onCompletionState(state: Any?) {}

    open fun afterCompletion(state: Any?) {}

    open fun isCancellable(): Boolean = false

    open fun handleException(exception: Throwable) {
        throw exception
    }

    open fun describeCancellation(): String = "Job was cancelled"

    override fun toString(): String = toDebugString()
}
