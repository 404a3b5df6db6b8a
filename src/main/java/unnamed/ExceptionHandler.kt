package unnamed

import java.lang.reflect.InvocationTargetException
import kotlin.coroutines.CoroutineContext

/**
 * An element in the [CoroutineContext] that handles exceptions thrown by coroutines.
 */
interface ExceptionHandler : CoroutineContext.Element {
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun handleException(context: CoroutineContext, exception: Throwable)

    /**
     * Key for [ExceptionHandler] instance in the coroutine context.
     */
    companion object Key : CoroutineContext.Key<ExceptionHandler>
}
