/*
 * Base Runnable with a mutable submission time and task context, exposed as plain fields.
 */
package unnamed

import kotlin.jvm.JvmField

abstract class ScheduledTask(
    @JvmField var submissionTime : Long = 0, // time task was submitted
    @JvmField var taskContext : TaskContext = TaskContexts.defaultContext
) : Runnable
