/*
 * Abstract generic base whose constructor hands its Room database on to BaseEntityAdapter.
 */
package unnamed

import androidx.room.RoomDatabase

internal abstract class BaseDaoAccessor<T>(database: RoomDatabase) : BaseEntityAdapter(database)
