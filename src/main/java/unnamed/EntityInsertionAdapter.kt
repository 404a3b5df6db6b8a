/*
 * Inserts one entity by acquiring a statement, letting the subclass bind the entity into it, and
 * releasing the statement even if binding throws.
 */
package unnamed

import androidx.room.RoomDatabase

abstract class EntityInsertionAdapter<T>(
    database: RoomDatabase
) : BaseEntityAdapter(database) {
    
    abstract fun bind(statement: TimedRecord, entity: T)

    fun insert(entity: T) {
        acquire().apply {
            try {
                bind(this, entity)
                timeMillis
            } finally {
                release(this)
            }
        }
    }
}
