/*
 * Declares a Continuation that carries result type T and adds no members.
 */
package unnamed

import kotlin.coroutines.Continuation

interface TypedContinuation<T> : Continuation<T> {
}
