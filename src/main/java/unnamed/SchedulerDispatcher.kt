/*
 * Coroutine dispatcher that runs every block on its own kotlinx CoroutineScheduler, built from the
 * given pool sizes, keep-alive time and name. The suppression lets this file reach the library's
 * internal scheduler and TaskContext types.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.scheduling.TaskContext
import kotlinx.coroutines.scheduling.CoroutineScheduler
import kotlin.coroutines.CoroutineContext

public open class SchedulerDispatcher(
    private val corePoolSize: Int,
    private val maxPoolSize: Int,
    private val idleWorkerKeepAliveNs: Long,
    private val schedulerName: String,
) : CoroutineDispatcher() {
    /**
     * Built once during construction from the constructor parameters, and every dispatch goes to
     * this same instance.
     */
    private var scheduler = createScheduler()

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        scheduler.dispatch(block)
    }

    private fun createScheduler(): CoroutineScheduler {
        return CoroutineScheduler(corePoolSize, maxPoolSize, idleWorkerKeepAliveNs, schedulerName)
    }

    /**
     * Passes the task context and tail-dispatch flag straight to the scheduler.
     */
    internal fun dispatchWithTail(
        block: Runnable,
        context: TaskContext,
        tailDispatch: Boolean
    ) {
        scheduler.dispatch(block, context, tailDispatch)
    }
}
