@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlinx.coroutines.EventLoop
import kotlinx.coroutines.createEventLoop

object ThreadEventLoopHolder {
    /**
     * Each thread has its own slot, so each thread gets a separate event loop.
     */
    private val eventLoopHolder = ThreadLocal<EventLoop?>()

    /**
     * Creates an event loop on the first read in the calling thread and caches it, so later reads
     * on that thread return the same loop until clearEventLoop or setEventLoop replaces it.
     */
    val eventLoop: EventLoop
        get() {
            var eventLoop = eventLoopHolder.get()
            if (eventLoop === null) {
                eventLoop = createEventLoop()
                eventLoopHolder.set(eventLoop)
            }
            return eventLoop
        }

    fun clearEventLoop() {
        eventLoopHolder.set(null)
    }

    /**
     * Passing null works like clearEventLoop, so the next read creates a fresh loop.
     */
    fun setEventLoop(eventLoop: EventLoop?) {
        eventLoopHolder.set(eventLoop)
    }
}
