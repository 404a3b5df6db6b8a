/*
 * Walks a coroutine's chain of caller frames to find the nearest UndispatchedCoroutine. When the
 * context carries the marker key, it saves the context and its old value on that coroutine. The
 * coroutineName extension always yields null.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE")
@file:JvmName("CoroutineStackUtils")

package unnamed

import kotlinx.coroutines.UndispatchedCoroutine
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * The ResumeOnce test runs before each step, so the starting frame can stop the search but is
 * never returned. Only caller frames can match.
 */
fun CoroutineStackFrame.findCoroutineFrame(): UndispatchedCoroutine<*>? {
    var frame : CoroutineStackFrame = this

    while (true) {
        // a ResumeOnce frame ends the search without a result
        if (frame is ResumeOnce<*>)
            return null

        frame = frame.callerFrame ?: return null

        if (frame is UndispatchedCoroutine<*>)
            return frame
    }
}

fun Continuation<*>.updateThreadContext(context: CoroutineContext, oldValue: Any?): UndispatchedCoroutine<*>? {
    if (this !is CoroutineStackFrame)
        return null;

    // only when the context carries the marker key
    if (context[ThreadContextKeys.key] == null)
        return null;

    val coroutine = findCoroutineFrame();
    coroutine?.saveThreadContext(context, oldValue);

    return coroutine;

}

val CoroutineContext.coroutineName: String?
    get() = null
