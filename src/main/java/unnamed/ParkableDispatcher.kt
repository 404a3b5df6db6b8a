/*
 * An event loop base tied to one thread, which subclasses supply. wakeUpThread unparks that thread
 * only when called from a different thread, and records each unpark in Diagnostics. Delayed tasks
 * go to the coroutine DefaultExecutor unless a subclass overrides this.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlinx.coroutines.DefaultExecutor
import kotlinx.coroutines.EventLoop
import kotlinx.coroutines.EventLoopImplBase
import java.util.concurrent.locks.LockSupport

abstract class ParkableDispatcher: EventLoop() {
    fun wakeUpThread() {
        val currentThread: Thread = this.thread
        if (Thread.currentThread() !== currentThread) {
            Diagnostics.recordUnpark()
            LockSupport.unpark(currentThread)
        }
    }

    abstract val thread:Thread

    open fun scheduleDelayed(now: Long, delayedTask: EventLoopImplBase.DelayedTask){
        DefaultExecutor.schedule(now, delayedTask)

    }
}
