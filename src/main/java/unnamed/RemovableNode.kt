/*
 * Linked-list node from kotlinx internals whose isRemoved always reports false.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "OPT_IN_USAGE_ERROR", "OPT_IN_OVERRIDE_ERROR")

package unnamed

open class RemovableNode : kotlinx.coroutines.internal.LockFreeLinkedListNode() {
    override val isRemoved: Boolean get() = false
}
