/*
 * Exposes an internal kotlinx.coroutines NodeList and an active state. The suppressions permit
 * this access.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE")

package unnamed

import kotlinx.coroutines.NodeList

interface ListState {
    fun getItemList(): NodeList?

    fun isActive(): Boolean
}
