// Stands in for the coroutine library's private marker key of undispatched coroutines in a context.
package unnamed

import kotlin.coroutines.CoroutineContext

object ThreadContextKeys {
    @JvmField
    val key = object : CoroutineContext.Key<CoroutineContext.Element> {}
}
