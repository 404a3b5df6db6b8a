/*
 * Single-method interface, so a lambda can supply setValue, which accepts null.
 */
package unnamed

fun interface ValueSetter<T> {

    fun setValue(value: T?)

}
