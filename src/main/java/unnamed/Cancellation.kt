/*
 * Delegates to kotlinx's CoroutineContext.cancel with the given exception or null.
 */
package unnamed

import kotlinx.coroutines.cancel as cancelContext
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

fun CoroutineContext.cancel(executionException: CancellationException?) {
    cancelContext(executionException)
}
