/*
 * Base for handlers attached to one job. It reports itself active with no node list, and reload
 * detaches it from that job.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE")
package unnamed

import kotlinx.coroutines.NodeList
import unnamed.BaseJob as CoroutineJob

internal abstract class JobHolderService : CancellationHandler(), DisposableHandle, ListState {
    override fun getItemList(): NodeList? = null

    override fun isActive(): Boolean = true

    override fun reload() {
        job.removeHandler(this)
    }

    /**
     * Must be assigned before reload or toString runs, or lateinit access throws.
     */
    lateinit var job: CoroutineJob

    override fun toString(): String =
        ObjectDebug.classSimpleName(this) + '@' + ObjectDebug.hexAddress(this) + "[job@" + ObjectDebug.hexAddress(job) + ']'
}
