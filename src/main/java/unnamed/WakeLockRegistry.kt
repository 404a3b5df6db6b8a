/*
 * Maps wake locks to string values without keeping the locks from being garbage collected.
 */
package unnamed

import android.os.PowerManager
import java.util.WeakHashMap

object WakeLockRegistry {
    val wakeLocks = WeakHashMap<PowerManager.WakeLock, String>()
}
