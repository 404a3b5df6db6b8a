// Stands in for the coroutine scheduler's task context (its mode and the end-of-task hook).
package unnamed

interface TaskContext {
    fun getTaskMode(): Int

    fun onTaskFinished()
}
