/*
 * Routes the resumption of a DispatchedTask. When the requested mode and the task's own resume
 * mode agree on cancellability and the delegate is a DispatchedContinuation, dispatch hands the
 * task itself to the delegate's dispatcher as a Runnable, or runs it through e when no dispatch is
 * needed. Otherwise d takes the stored state, turns it into a Result and resumes the delegate. For
 * undispatched resumes, d wraps the call in a thread-context update and restore. e either queues
 * the task on an active unconfined loop or starts a loop and drains it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.DispatchedTask
import kotlinx.coroutines.ThreadLocalEventLoop
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlin.coroutines.Continuation

/**
 * Modes 1 and 2 are cancellable; every other value, including 0 and 4, is not.
 */
internal fun Int.isCancellableMode(): Boolean = this == 1 || this == 2

/**
 * Only mode 2 is reusable, so a reusable mode is always cancellable too.
 */
internal fun Int.isReusableMode(): Boolean = this == 2

internal fun <T> DispatchedTask<T>.dispatch(mode: Int) {
    val delegate = this.delegate
    // mode 4 resumes in place instead of dispatching
    val undispatched = mode == 4
    // Only cancellability has to match: mode 1 against resumeMode 2 takes this path, but mode 0
    // against resumeMode 1 falls through to d.
    if (!undispatched && delegate is DispatchedContinuation<*> && mode.isCancellableMode() == this.resumeMode.isCancellableMode()) {
        // dispatch directly using this instance's Runnable implementation
        val dispatcher = delegate.dispatcher
        val context = delegate.context
        if (dispatcher.isDispatchNeeded(context))
            dispatcher.dispatch(context, this)
        else
            e()
    } else {
        d(delegate, undispatched)
    }
}

internal fun <T> DispatchedTask<T>.d(delegate: Continuation<T>, undispatched: Boolean) {
    // The state is taken once and read twice, for the exception and for the successful value.
    val state = this.takeState()
    val exception = this.getExceptionalResult(state)
    val result = if (exception != null)
        Result.failure(exception)
    else
        Result.success(this.getSuccessfulResult<T>(state))
    if (undispatched) {
        delegate as DispatchedContinuation<T>
        val continuation = delegate.continuation
        val context = continuation.context
        val oldValue = updateThreadContext(context, delegate.countOrElement)
        // the previous thread context is restored after resuming
        val undispatchedCompletion = if (oldValue !== noThreadElementsMarker) continuation.updateThreadContext(context, oldValue) else null
        try {
            delegate.continuation.resumeWith(result)
        } finally {
            // The context is restored unless a registered undispatched completion reports through
            // clearThreadContext that it is not ready to clear.
            if (undispatchedCompletion === null || undispatchedCompletion.clearThreadContext()) {
                restoreThreadContext(context, oldValue)
            }
        }
    } else {
        delegate.resumeWith(result)
    }
}

internal fun DispatchedTask<*>.e() {
    val eventLoop = ThreadLocalEventLoop.eventLoop
    // A task arriving while an unconfined loop runs on this thread is queued rather than run, so
    // nested resumes do not grow the stack.
    if (eventLoop.isUnconfinedLoopActive) {
        eventLoop.dispatchUnconfined(this)
    } else {
        // The increment is paired with the decrement in finally, so the count balances even when
        // resuming throws.
        eventLoop.incrementUseCount(true)
        try {
            d(delegate, true)
            while (eventLoop.processUnconfinedEvent()) {} // check all loop inside the runner
        } catch (t: Throwable) {
            handleFatalException(t, null)
        } finally {
            eventLoop.decrementUseCount(true)
        }
    }
}
