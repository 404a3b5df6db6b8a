@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "OPT_IN_USAGE_ERROR")

package unnamed

/**
 * Handler that is called with the [Throwable] cause it was given, or null.
 */
public abstract class CancellationHandler : kotlinx.coroutines.internal.LockFreeLinkedListNode(), (Throwable?) -> Unit {
    /**
     * Receives the cancellation cause, or null when none was given.
     */
    public abstract fun onCancel(cause: Throwable?)
}
