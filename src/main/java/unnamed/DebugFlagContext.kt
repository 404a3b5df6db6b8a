/*
 * Coroutine context element, looked up through its companion key, that carries a mutable enabled
 * flag starting at false.
 */
package unnamed

import kotlin.PublishedApi
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmField

@PublishedApi
internal class DebugFlagContext : AbstractCoroutineContextElement(DebugFlagContext) {

    @JvmField
    var enabled: Boolean = false

    companion object : CoroutineContext.Key<DebugFlagContext>
}
