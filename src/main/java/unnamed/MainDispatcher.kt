/*
 * Base class for main-thread coroutine dispatchers whose toString names them by identity against
 * Dispatchers.Main and its immediate variant. The suppressions let it reach internal
 * kotlinx.coroutines helpers.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.classSimpleName
import kotlinx.coroutines.hexAddress

public abstract class MainDispatcher : CoroutineDispatcher() {
    /**
     * Returns the immediate variant of this main dispatcher.
     */
    abstract fun immediate(): MainDispatcher

    internal fun dispatcherName(): String? {
        val main = Dispatchers.Main
        if (this === main) {
            return "Dispatchers.Main"
        }
        // Not every main dispatcher supports an immediate variant
        val immediate = try {
            // When immediate throws UnsupportedOperationException the result is null, and no
            // dispatcher can match it.
            main.immediate
        } catch (e: UnsupportedOperationException) {
            null
        }
        return when {
            this === immediate -> "Dispatchers.Main.immediate"
            else -> null
        }
    }

    /**
     * Unmatched dispatchers print as their simple class name plus their hex identity address.
     */
    override fun toString(): String = dispatcherName() ?: classSimpleName + "@" + hexAddress
}
