/*
 * Provides two marker objects, an accessor for the condition-false marker, and unwrapCause, which
 * returns a Removed wrapper's ref or else casts the value itself to LockFreeLinkedListNode.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "OPT_IN_USAGE_ERROR")
package unnamed

import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.internal.Removed

internal val CONDITION_FALSE_MARKER: Any = BracketedSymbol("CONDITION_FALSE")

internal val LIST_EMPTY_MARKER: Any = BracketedSymbol("LIST_EMPTY")

fun getConditionFalse(): Any = CONDITION_FALSE_MARKER

@PublishedApi
internal fun Any?.unwrapCause(): LockFreeLinkedListNode = (this as? Removed)?.ref ?: this as LockFreeLinkedListNode
