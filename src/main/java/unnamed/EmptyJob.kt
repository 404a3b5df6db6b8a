/*
 * Job state with no handler list: it reports only whether it is active, and prints as
 * Empty{Active} or Empty{New}.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE")

package unnamed

import kotlinx.coroutines.NodeList

class EmptyJob(private val active: Boolean) : ListState {
    override fun isActive(): Boolean {
        return active
    }

    override fun getItemList(): NodeList? {
        return null
    }

    override fun toString(): String {
        return "Empty{" + (if (isActive()) "Active" else "New") + '}'
    }
}
