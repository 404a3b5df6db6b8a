package unnamed

import java.util.ArrayDeque
import java.util.concurrent.Executor

/** Executor that runs the given tasks one at a time on the wrapped executor */
class SerialExecutor : Executor {

    /**
     * Pending tasks, each wrapped so that finishing it schedules the next one; guarded by lock
     * together with active.
     */
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null
    private val executor: Executor
    private val lock = Object()

    /**
     * @constructor instantiates an executor which will only run one task at any given time
     * @param executor the executor on which this serial executor will run tasks
     */
    constructor(executor: Executor) {
        this.executor = executor
    }

    /**
     * the execute method puts the given task at the end of task list and schedules the next
     * task to run.
     */
    override fun execute(command: Runnable) {
        synchronized(lock) {
            tasks.offer(Runnable {
                runThenScheduleNext(
                    command,
                    this
                )
            })
            // Start the chain only when nothing is running; otherwise the running task's finally
            // block picks this one up.
            if (active == null) {
                scheduleNext()
            }
        }
    }

    fun scheduleNext() {
        synchronized(lock) {
            // A null here ends the chain, and the next execute call restarts it.
            active = tasks.poll()
            if (active != null) {
                executor.execute(active)
            }
        }
    }

    companion object {
        /**
         * Runs the given task and then schedules another
         * @param command the Runnable to be executed
         * @param instance the SerialExecutor by which the task will be run. This instance
         * will be used to schedule next task after this one finishes
         */
        fun runThenScheduleNext(command: Runnable, instance: SerialExecutor) {
            try {
                command.run()
            } finally {
                // In finally so that a task which throws still hands over to the next one.
                instance.scheduleNext()
            }
        }
    }
}
