/*
 * A Job that takes a parent through attachParent; users must suppress DEPRECATION_ERROR, as here.
 */
@file:Suppress("DEPRECATION_ERROR")

package unnamed

import kotlinx.coroutines.Job

@Deprecated(level = DeprecationLevel.ERROR, message = "This is internal API and may be removed in the future releases")
internal interface InternalChildJob : Job {

    fun attachParent(parentJob: ChildCancellable)
}
