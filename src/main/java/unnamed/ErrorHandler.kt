/*
 * Error callback that subclasses implement both as onError and as a Throwable function.
 */
package unnamed

abstract class ErrorHandler : (Throwable) -> Unit {
    abstract fun onError(cause: Throwable)
}
