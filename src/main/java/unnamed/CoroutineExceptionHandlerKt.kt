/*
 * Sends a coroutine exception to the CoroutineExceptionHandler in the context, or to the library's
 * uncaught-exception handling when there is none or the handler itself throws.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.internal.handleUncaughtCoroutineException
import kotlin.coroutines.CoroutineContext

fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
    try {
        context[CoroutineExceptionHandler]?.let {
            it.handleException(context, exception)
            return
        }
    } catch (t: Throwable) {
        // The error raised by the handler is wrapped, with the original attached as suppressed,
        // unless both are the same object.
        handleUncaughtCoroutineException(context, mergeExceptions(exception, t))
        return
    }
    handleUncaughtCoroutineException(context, exception)
}

fun mergeExceptions(originalException: Throwable, thrownException: Throwable): Throwable {
    if (originalException === thrownException) return originalException
    return RuntimeException("Exception while trying to handle coroutine exception", thrownException).apply {
        addSuppressed(originalException)
    }
}
