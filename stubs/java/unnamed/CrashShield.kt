// Stand-in for the Facebook SDK's crash shield handler: remembers the objects that threw and reports nothing.
package unnamed

import java.util.Collections
import java.util.WeakHashMap

object CrashShield {
    private val crashed: MutableSet<Any> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<Any, Boolean>()))

    @JvmStatic
    fun hasCrashed(o: Any): Boolean = crashed.contains(o)

    @JvmStatic
    fun reportCrash(t: Throwable, o: Any) {
        crashed.add(o)
    }
}
