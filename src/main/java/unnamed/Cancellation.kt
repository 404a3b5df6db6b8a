package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

/**
 * Passes this context and the exception, which may be null, to ContextCanceller.
 */
fun CoroutineContext.cancel(executionException: CancellationException?) {
    ContextCanceller.cancel(this, executionException)
}
