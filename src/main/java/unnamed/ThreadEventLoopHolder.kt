package unnamed

object ThreadEventLoopHolder {
    /**
     * Each thread keeps its own scheduler, so a loop created on one thread is never seen by
     * another.
     */
    private val eventLoopHolder = ThreadLocal<BaseScheduler?>()

    /**
     * Creates the scheduler lazily on first access and caches it for the calling thread.
     */
    val eventLoop: BaseScheduler
        get() {
            var eventLoop = eventLoopHolder.get()
            if (eventLoop == null) {
                eventLoop = EventLoopFactory.createEventLoop()
                eventLoopHolder.set(eventLoop)
            }
            return eventLoop
        }

    /**
     * Only the calling thread's entry is cleared; the next read creates a fresh loop.
     */
    fun clearEventLoop() {
        eventLoopHolder.set(null)
    }

    fun setEventLoop(eventLoop: BaseScheduler?) {
        eventLoopHolder.set(eventLoop)
    }
}
