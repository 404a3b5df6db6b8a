/*
 * Lets a job act as a Continuation: resumeWith passes the wrapped result to makeCompleting and,
 * unless that returns SUSPENDED, hands the state to afterResume. onCompletionState sends
 * CompletedExceptionally to onCancelled and every other state to onSuccess. context is lateinit
 * and must be set before debug strings or exception handling read it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.CompletedExceptionally
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

abstract class AbstractCoroutine<T : Any?> : BaseJob(), Continuation<T> {
    final override lateinit var context: CoroutineContext

    override fun isActive(): Boolean {
        return super<BaseJob>.isActive()
    }

    override fun toDebugString(): String {
        val name = context.coroutineName
        // With a name, the output is the quoted name, a colon, then the base string, e.g.
        // "ui":<base>.
        return if (name == null) super.toDebugString() else "\"$name\":${super<BaseJob>.toDebugString()}"
    }

    final override fun onCompletionState(state: Any?) {
        if (state is CompletedExceptionally) {
            return onCancelled(state.cause, state.handled)
        }
        // Every non-exceptional state, null included, is cast and treated as a T value.
        return onSuccess(state as T)
    }

    open fun onSuccess(value: T) {}

    open fun onCancelled(cause: Throwable, handled: Boolean) {}

    final override fun resumeWith(result: Result<T>) {
        val state = makeCompleting(result.wrapWithCancellation())
        if (state == SUSPENDED) return
        return afterResume(state)
    }

    open fun afterResume(state: Any?) {
        return afterCompletion(state)
    }

    final override fun handleException(exception: Throwable) {
        return handleCoroutineException(context, exception)
    }

    public override fun describeCancellation(): String {
        return "${ObjectDebug.classSimpleName(this)} was cancelled"
    }
}
