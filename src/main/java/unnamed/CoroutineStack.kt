/*
 * save is called once per element, filling the two parallel arrays at the same index. resumeAll
 * then hands each saved value back to its element.
 */
package unnamed

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

// Stack of context elements and the values saved with them; restored in reverse order
internal class CoroutineStack(
    @JvmField val context: CoroutineContext,
    capacity: Int
) {

    private val values = arrayOfNulls<Any?>(capacity)
    private val continuations = arrayOfNulls<ThreadContextElement<Any?>>(capacity)
    private var index = 0

    fun save(
        element: ThreadContextElement<*>,
        value: Any?
    ) {
        values[index] = value
        // Saving past capacity throws ArrayIndexOutOfBoundsException. The cast lets the saved
        // value be passed back later as Any?.
        continuations[index++] = element as ThreadContextElement<Any?>
    }

    fun resumeAll(context: CoroutineContext)
    {
        for (i in continuations.indices.reversed()) {
            continuations[i]!!.restoreThreadContext(context, values[i])
        }
    }
}
