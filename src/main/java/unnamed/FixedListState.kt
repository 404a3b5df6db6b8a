/*
 * Wraps a given NodeList as a ListState that always reports itself inactive; the suppressions let
 * it reach library-internal types.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package unnamed

import kotlinx.coroutines.NodeList

class FixedListState(private val list: NodeList) : ListState {

    override fun getItemList() = list

    override fun isActive() = false

    override fun toString(): String {
        return super.toString()
    }
}
