/*
 * Installs a coroutine context's ThreadContextElements on the current thread and later undoes
 * them. updateThreadContext first classifies the context by folding it with elementCounter. It
 * then returns a marker, the single element's old state, or a CoroutineStack that stateUpdater
 * fills. That return value must be handed to restoreThreadContext together with the same context.
 */
package unnamed

import kotlinx.coroutines.ThreadContextElement
import unnamed.BracketedSymbol as Symbol
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element

@JvmField
internal val noThreadElementsMarker = Symbol("NO_THREAD_ELEMENTS")

/**
 * Fold step starting from 0. The first element replaces 0 with itself; the second turns that
 * element into 2, because the as? Int falls back to 1; later elements add 1. Example: three
 * elements give 3.
 */
private val elementCounter: (Any?, Element) -> Any? = { i, element ->
    if (element is ThreadContextElement<*>) {
        val current = i as? Int ?: 1
        if (current == 0) element else current + 1
    } else i
}

/**
 * Keeps the first ThreadContextElement encountered, or null if there is none.
 */
private val threadElementFinder: (ThreadContextElement<*>?, Element) -> ThreadContextElement<*>? = { found, element ->
    found ?: element as? ThreadContextElement<*>
}

// Returns 0, the single thread-context element, or the number of such elements
internal fun threadContextElements(context: CoroutineContext): Any = context.fold(0, elementCounter)!!

// Installs the context's thread-context elements and returns the state needed to restore them
internal fun updateThreadContext(context: CoroutineContext, countOrElement: Any?): Any? =
    when (val value = countOrElement ?: threadContextElements(context)) {
        // With no elements the marker is returned, and restoreThreadContext treats it as nothing
        // to undo.
        0 -> noThreadElementsMarker
        is Int -> context.fold(CoroutineStack(context, value), stateUpdater)
        else -> (value as ThreadContextElement<*>).updateThreadContext(context)
    }

/**
 * Calls each element's updateThreadContext in fold order and records the returned old state in the
 * stack.
 */
private val stateUpdater: (CoroutineStack, Element) -> CoroutineStack = { contextState, element ->
    if (element is ThreadContextElement<*>) {
        with(element) {
            contextState.save(element, updateThreadContext(contextState.context))
        }
    }
    contextState
}

@Suppress("UNCHECKED_CAST")
internal fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    when (oldState) {
        noThreadElementsMarker -> return
        is CoroutineStack -> oldState.resumeAll(context)
        else -> {
            // Single-element case: the element is found again in the context and given back the
            // state that its own update returned.
            val element = context.fold(null, threadElementFinder)
            element as ThreadContextElement<Any?>
            element.restoreThreadContext(context, oldState)
        }
    }
}
