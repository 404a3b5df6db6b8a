/*
 * Exposes two separate BracketedSymbol marker objects as static fields for Java callers.
 */
@file:JvmName("DecisionSentinels")

package unnamed

import kotlin.jvm.JvmField

@JvmField val noDecision : Any = BracketedSymbol("NO_DECISION")
@JvmField val retryAtomic : Any = BracketedSymbol("RETRY_ATOMIC")
