/*
 * Declares a job that sits in a coroutine context under its companion Key, can be cancelled with
 * an optional cause, and registers completion handlers that return a DisposableHandle.
 */
package unnamed

import kotlinx.coroutines.DisposableHandle
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

interface CancellableJob : CoroutineContext.Element {

    companion object Key : CoroutineContext.Key<CancellableJob>

    fun invokeOnCompletion(
        onCancelling: Boolean = false,
        invokeImmediately: Boolean = true,
        handler: (Throwable?) -> Unit
    ): DisposableHandle

    fun cancel(cause: CancellationException?)

    val cancellationException: CancellationException

    val isActive: Boolean
}
