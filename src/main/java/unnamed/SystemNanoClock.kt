/*
 * Provides the coroutine scheduler's time source, with every reading taken from System.nanoTime.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")
package unnamed

import kotlinx.coroutines.scheduling.SchedulerTimeSource

object SystemNanoClock : SchedulerTimeSource() {
    override fun nanoTime(): Long = System.nanoTime()
}
