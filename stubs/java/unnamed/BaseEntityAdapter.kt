// Stand-in for Room's SharedSQLiteStatement: compiles its query on the database and hands it out as the app's TimedRecord.
package unnamed

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

abstract class BaseEntityAdapter(private val database: RoomDatabase) {
    protected abstract fun createQuery(): String

    /**
     * Compiles anew on every call, and release closes the statement, unlike Room, which reuses one
     * cached statement.
     */
    fun acquire(): TimedRecord = StatementRecord(database.compileStatement(createQuery()))

    fun release(statement: TimedRecord) = statement.close()

    private class StatementRecord(private val statement: SupportSQLiteStatement) : TimedRecord {
        override val timeMillis: Long get() = statement.executeInsert()
        override val count: Int get() = statement.executeUpdateDelete()
        override fun putNull(index: Int) = statement.bindNull(index)
        override fun putString(index: Int, value: String?) = if (value == null) statement.bindNull(index) else statement.bindString(index, value)
        override fun putDouble(index: Int, value: Double) = statement.bindDouble(index, value)
        override fun putLong(index: Int, value: Long) = statement.bindLong(index, value)
        override fun putBytes(index: Int, value: ByteArray?) = if (value == null) statement.bindNull(index) else statement.bindBlob(index, value)
        override fun close() = statement.close()
    }
}
