// Stands in for the coroutine scheduler's shared default (non-blocking) task context.
package unnamed

object TaskContexts {
    @JvmField
    val defaultContext: TaskContext = TaskModeHolder(0)
}
