@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.CancellableContinuation
import kotlin.Result
import kotlin.coroutines.Continuation

/**
 * A CompletedExceptionally state becomes a failed Result. Any other state is cast to T unchecked, so a wrong type
 * fails only where the value is used.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any?> recoverState(state: Any?, uCont: Continuation<T>): Result<T> {
    return if (state is CompletedExceptionally) {
        Result.failure(state.cause)
    } else {
        Result.success(state as T)
    }
}

fun <T : Any?> Result<T>.wrapFailure(caller: CancellableContinuation<*>): Any? {
    val e = exceptionOrNull()
    return if (e != null) {
        CompletedExceptionally(e)
    } else {
        getOrNull()
    }
}

/**
 * A success with an onCancellation handler is wrapped in CancellableResult. A plain success
 * returns the raw value, which may be null.
 */
fun <T : Any?> Result<T>.wrapWithCancellation(onCancellation: ((Throwable) -> Unit)? = null): Any? {
    val value = getOrNull()
    var result: Any? = value
    val e = exceptionOrNull()
    if (e != null) {
        result = CompletedExceptionally(e)
    } else if (onCancellation != null) {
        result = CancellableResult(value, onCancellation)
    }
    return result;
}
