package unnamed

import kotlin.coroutines.Continuation

/**
 * Modes 1 and 2 count as cancellable, and only 2 is also reusable.
 */
internal fun Int.isCancellableMode(): Boolean = this == 1 || this == 2

internal fun Int.isReusableMode(): Boolean = this == 2

internal fun <T> hv<T>.dispatch(mode: Int) {
    val delegate = this.b()
    // mode 4 resumes in place instead of dispatching
    val undispatched = mode == 4
    // Direct dispatch happens only when the mode is not 4 and both sides agree on being
    // cancellable. Every other case resumes in place.
    if (!undispatched && delegate is ev<*> && mode.isCancellableMode() == this.e.isCancellableMode()) {
        // dispatch directly using this instance's Runnable implementation
        val dispatcher = delegate.f
        val context = delegate.context
        if (dispatcher.l0(context))
            dispatcher.g0(context, this)
        else
            e()
    } else {
        d(delegate, undispatched)
    }
}

internal fun <T> hv<T>.d(delegate: Continuation<T>, undispatched: Boolean) {
    val state = this.f()
    val exception = this.c(state)
    // A non-null exception turns the result into a failure. Otherwise the state is delivered as a
    // success.
    val result = if (exception != null)
        Result.failure(exception)
    else
        Result.success(this.d(state))
    if (undispatched) {
        delegate as ev<T>
        val continuation = delegate.g
        val context = continuation.context
        val oldValue = vf2.c(context, delegate.i)
        // the previous thread context is restored after resuming
        val undispatchedCompletion = if (oldValue !== vf2.a_4) np.c(continuation, context, oldValue) else null
        try {
            delegate.g.resumeWith(result)
        } finally {
            if (undispatchedCompletion == null || undispatchedCompletion.g0()) {
                vf2.a(context, oldValue)
            }
        }
    } else {
        delegate.resumeWith(result)
    }
}

internal fun hv<*>.e() {
    val eventLoop = wf2.a.a()
    if (eventLoop.v0()) {
        eventLoop.r0(this)
    } else {
        eventLoop.t0(true)
        try {
            d(b(), true)
            while (eventLoop.x0()) {} // check all loop inside the runner
        } catch (t: Throwable) {
            e(t, null)
        } finally {
            // This sits in finally so it runs even when resuming throws.
            eventLoop.p0(true)
        }
    }
}
