package unnamed

import androidx.room.RoomDatabase as AppDatabase

/**
 * Adds no members; T is not used by anything shown here.
 */
internal abstract class BaseDaoAccessor<T>(database: AppDatabase) : BaseEntityAdapter(database)
