// Stands in for the coroutine library's debug-string helpers (simple class name, identity hash in hex).
package unnamed

object ObjectDebug {
    @JvmStatic
    fun classSimpleName(o: Any): String = o.javaClass.simpleName

    @JvmStatic
    fun hexAddress(o: Any): String = Integer.toHexString(System.identityHashCode(o))
}
