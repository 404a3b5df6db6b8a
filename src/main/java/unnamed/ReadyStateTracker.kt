/*
 * Provides a lock-free queue of ScheduledTask, built with constructor argument false.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")
package unnamed

import kotlinx.coroutines.internal.LockFreeTaskQueue

class ReadyStateTracker : LockFreeTaskQueue<ScheduledTask>(false)
