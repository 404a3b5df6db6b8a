/*
 * Runs a wrapped Runnable as a scheduled task and tells its task context when it ends.
 */
package unnamed

import kotlin.jvm.JvmField

class RunnableTask(
    @JvmField val block: Runnable,
    submissionTime: Long,
    taskContext: TaskContext
) : ScheduledTask(submissionTime, taskContext) {
    override fun run() {
        try {
            block.run()
        } finally {
            taskContext.onTaskFinished()
        }
    }

    override fun toString(): String {
        return "Task[" + ObjectDebug.classSimpleName(block) + "@" + ObjectDebug.hexAddress(block) + ", " + submissionTime + ", " + taskContext + "]"
    }
}
