/*
 * Resumes a continuation in cancellable mode, reaching internal kotlinx.coroutines state through
 * the suppressions. A DispatchedContinuation whose dispatcher needs dispatch has its state stored
 * and is dispatched. Otherwise it is queued on the thread's unconfined event loop if one is
 * active, or else run in place, with its Job checked first and thread-context elements set around
 * the call. Any other continuation is resumed directly. The two bracketed symbols are module-level
 * markers, and getUndefined exposes undefined.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "OPT_IN_USAGE_ERROR")

package unnamed

import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.Job
import kotlinx.coroutines.ThreadLocalEventLoop
import kotlinx.coroutines.toState
import unnamed.noThreadElementsMarker as noThreadElements
import kotlin.Result
import kotlin.coroutines.Continuation

@JvmField
internal val undefined = BracketedSymbol("UNDEFINED")
@JvmField
internal val reusableClaimed = BracketedSymbol("REUSABLE_CLAIMED")

fun getUndefined() = undefined

fun <T> Continuation<T>.resumeCancellable(
    result: Result<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    if (this is DispatchedContinuation) {
        // The result becomes an internal state that carries onCancellation, so the callback goes
        // along with whichever path runs next.
        val state = result.toState(onCancellation)
        if (dispatcher.isDispatchNeeded(context)) {
            _state = state
            resumeMode = 1
            dispatcher.dispatch(context, this)
        } else {
            val eventLoop = ThreadLocalEventLoop.eventLoop
            // When an unconfined loop is already active on this thread, the continuation is queued
            // rather than run nested inside it.
            if (eventLoop.isUnconfinedLoopActive) {
                _state = state
                resumeMode = 1
                eventLoop.dispatchUnconfined(this)
            } else {
                // Paired with decrementUseCount in the finally block, so the count is restored
                // even if resuming throws.
                eventLoop.incrementUseCount(true)
                try {
                    val job = context[Job]
                    // An inactive Job takes priority over result. The stored state is cancelled
                    // with the Job's cause, and the continuation resumes with that failure
                    // instead.
                    val cancelled = if (job != null && !job.isActive) {
                        val cause = job.getCancellationException()
                        cancelCompletedResult(state, cause)
                        resumeWith(Result.failure(cause))
                        true
                    } else {
                        false
                    }
                    if (!cancelled) {
                        val undispatched = continuation
                        val undispatchedContext = undispatched.context
                        val oldValue = unnamed.updateThreadContext(undispatchedContext, countOrElement)
                        // Thread-context elements are set for the call. They are restored
                        // afterwards unless completion exists and its clearThreadContext returns
                        // false.
                        val completion = if (oldValue !== noThreadElements) {
                            undispatched.updateThreadContext(undispatchedContext, oldValue)
                        } else {
                            null
                        }
                        try {
                            continuation.resumeWith(result)
                        } finally {
                            if (completion === null || completion.clearThreadContext()) {
                                restoreThreadContext(undispatchedContext, oldValue)
                            }
                        }
                    }
                    // Run the unconfined events queued meanwhile
                    while (eventLoop.processUnconfinedEvent()) {
                    }
                } catch (e: Throwable) {
                    // Any Throwable from the in-place run goes to handleFatalException with a null
                    // task.
                    handleFatalException(e, null)
                } finally {
                    eventLoop.decrementUseCount(true)
                }
            }
        }
    } else {
        // A continuation that is not dispatched is resumed directly with result, and
        // onCancellation is not used.
        resumeWith(result)
    }
}
