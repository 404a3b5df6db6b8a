/*
 * Holds a Room database and a set of LiveData instances compared by identity rather than equals.
 */
package unnamed

import androidx.lifecycle.LiveData
import java.util.Collections
import java.util.IdentityHashMap
import androidx.room.RoomDatabase

class LiveDataRegistry(private val database: RoomDatabase) {

    private val liveDataSet: MutableSet<LiveData<*>> = Collections.newSetFromMap<LiveData<*>>(
        IdentityHashMap<LiveData<*>, Boolean>()
    )
}
