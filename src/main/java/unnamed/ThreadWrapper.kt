package unnamed

/**
 * Wraps a given thread as a TaskQueue; the thread comes from the caller.
 */
internal class ThreadWrapper(
    override val thread: Thread,
) : TaskQueue()
