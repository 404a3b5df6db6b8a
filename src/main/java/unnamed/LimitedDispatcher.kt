/*
 * Caps how many blocks run at once on a wrapped dispatcher. Dispatch queues each block and starts
 * a worker only while fewer than parallelism workers run; each worker is this object itself,
 * dispatched to the wrapped dispatcher. A worker drains the shared lock-free queue, and after 16
 * tasks it re-dispatches itself when the wrapped dispatcher needs a dispatch, so other work gets a
 * turn. runningWorkers changes only under lock, and delays go to the wrapped dispatcher when it
 * implements Delay, otherwise to the default.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "OPT_IN_USAGE_ERROR")

package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Delay
import kotlinx.coroutines.DefaultDelay
import kotlinx.coroutines.internal.LockFreeTaskQueue
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal class LimitedDispatcher(
    private val dispatcher: CoroutineDispatcher,
    private val parallelism: Int
) : CoroutineDispatcher(), Runnable, Delay by (dispatcher as? Delay ?: DefaultDelay) {

    private val fallbackDispatcher: Delay = dispatcher as? Delay ?: DefaultDelay

    private val queue = LockFreeTaskQueue<Runnable>(false)

    private val lock = Any()

    @Volatile
    private var runningWorkers = 0

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        if (enqueue(block)) return
        if (tryAcquireWorker()) {
            dispatcher.dispatch(this, this)
        }
    }

    // Returns true when all workers are already busy
    private fun enqueue(block: Runnable): Boolean {
        queue.addLast(block)
        return runningWorkers >= parallelism
    }

    private fun tryAcquireWorker(): Boolean {
        synchronized(lock) {
            if (runningWorkers >= parallelism) return false
            runningWorkers++
            return true
        }
    }

    override fun run() {
        while (true) {
            var fairnessCounter = 0
            while (true) {
                val task = queue.removeFirstOrNull() ?: break
                try {
                    task.run()
                } catch (e: Throwable) {
                    handleCoroutineException(EmptyCoroutineContext, e)
                }
                if (++fairnessCounter >= 16 && dispatcher.isDispatchNeeded(this)) {
                    dispatcher.dispatch(this, this)
                    return
                }
            }
            // Rechecking the queue after decrementing, under the same lock, lets this worker keep
            // going when a block arrived while every worker looked busy.
            synchronized(lock) {
                runningWorkers--
                if (queue.size == 0) return
                runningWorkers++
            }
        }
    }
}
