/*
 * Store read through typed keys; EmptyTypedStore answers null for every key, and getValues returns
 * the internal map.
 */
package unnamed

abstract class TypedStore {
    private val values = mutableMapOf<TypedKey<*>, Any>()

    abstract fun <T> get(key: TypedKey<T>): T?

    interface TypedKey<T>

    internal object EmptyTypedStore : TypedStore() {
        override fun <T> get(key: TypedKey<T>): T? = null
    }

    fun getValues(): Map<TypedKey<*>, Any> = values
}
