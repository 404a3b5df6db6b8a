/*
 * Extends Job with a method returning a CancellationException for child cancellation; its
 * ERROR-level deprecation makes any reference a compile error.
 */
package unnamed

import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException

@Deprecated(message = "This is internal API and may be removed in the future releases",
        level = DeprecationLevel.ERROR)
interface ChildCancellable : Job {
    public fun getChildJobCancellationCause(): CancellationException
}
