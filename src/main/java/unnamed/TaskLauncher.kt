/*
 * One static entry point, callable from Java too, that submits a Task to ExecutorHolder's pool.
 */
package unnamed

import java.util.concurrent.Future

object TaskLauncher {

    /** Runs the task on the shared pool of ExecutorHolder; the future lets the caller cancel it. */
    @JvmStatic
    fun launch(task: Task): Future<*> {
        return ExecutorHolder.getOrCreateExecutor().submit(task)
    }
}
