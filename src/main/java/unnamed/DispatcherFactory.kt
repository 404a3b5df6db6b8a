package unnamed

import kotlinx.coroutines.MainCoroutineDispatcher
import java.lang.reflect.InvocationTargetException

/**
 * Factory of the main dispatcher.
 */
internal interface DispatcherFactory {
    /**
     * Construct the main dispatcher.
     */
    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Receives every loaded factory, not only this one; may throw the reflection exceptions listed
     * above.
     */
    fun createDispatcher(allFactories: List<DispatcherFactory>): MainCoroutineDispatcher

    /**
     * Priority of this dispatcher factory.
     */
    fun getLoadPriority(): Int

    /**
     * A hint to the user in case this factory can't work in this environment.
     */
    fun hintOnError(): String?
}
