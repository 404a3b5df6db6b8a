/*
 * Exception that carries a coroutine context and uses that context's string form as its message;
 * it clears its stack trace instead of capturing one.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

public class CoroutineContextException(public val context: CoroutineContext) : RuntimeException() {
    override fun fillInStackTrace(): Throwable {
        stackTrace = emptyArray()
        return this
    }

    override fun getLocalizedMessage(): String {
        return context.toString()
    }
}
