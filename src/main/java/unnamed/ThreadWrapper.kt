@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package unnamed

import kotlinx.coroutines.EventLoopImplBase

/**
 * Wraps a given thread as an EventLoopImplBase; the thread comes from the caller.
 */
internal class ThreadWrapper(
    override val thread: Thread,
) : EventLoopImplBase()
