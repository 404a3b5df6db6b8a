/*
 * Links a cancellable coroutine to a delegate continuation that receives its recovered result.
 * afterResume resumes the delegate directly. afterCompletion resumes it through its interceptor
 * with cancellation support. delegate must be assigned before either path runs, or before
 * callerFrame is read.
 */
package unnamed

import unnamed.AbstractCoroutine as CancellableCoroutine
import unnamed.recoverState as recoverResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

open class ResumableTask<T> : CancellableCoroutine<T>(), CoroutineStackFrame {

    lateinit var delegate: Continuation<T>

    final override fun isCancellable(): Boolean = true

    final override val callerFrame: CoroutineStackFrame?
        get() = delegate as? CoroutineStackFrame

    final override fun getStackTraceElement(): StackTraceElement? = null

    override fun afterResume(state: Any?) {
        val result = recoverResult<T>(state, delegate)
        delegate.resumeWith(result)
    }

    override fun afterCompletion(state: Any?) {
        delegate.intercepted().resumeCancellable(recoverResult<T>(state, delegate))
    }
}
