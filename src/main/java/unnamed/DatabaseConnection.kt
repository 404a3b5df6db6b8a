/*
 * Declares a Closeable SQL connection that compiles statements into TimedRecord, queries through
 * SupportSQLiteQuery with or without a CancellationSignal, runs raw queries, execSql and
 * updateRow, and reports state such as path, open status and attached databases. Transactions are
 * driven by three separate calls, so callers handle the begin, mark-successful and end order
 * themselves.
 */
package unnamed

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.os.CancellationSignal
import android.util.Pair
import java.io.Closeable
import androidx.sqlite.db.SupportSQLiteQuery

interface DatabaseConnection : Closeable {
    fun compileStatement(sql: String?): TimedRecord
    fun query(query: SupportSQLiteQuery?): Cursor?
    fun queryWithCancellation(query: SupportSQLiteQuery?, cancellationSignal: CancellationSignal?): Cursor?
    @Throws(SQLException::class)
    fun execSql(sql: String?)
    @Throws(SQLException::class)
    fun execSqlWithArgs(sql: String?, bindArgs: Array<Any?>?)
    fun updateRow(table: String?, conflictAlgorithm: Int, values: ContentValues?, whereClause: String?, whereArgs: Array<Any?>?): Int
    fun rawQuery(query: String?): Cursor?
    val isOpen: Boolean
    fun beginTransaction()
    fun setTransactionSuccessful()
    fun endTransaction()
    val path: String
    fun isDbLockedByCurrentThread(): Boolean
    /**
     * Each attached database is an android.util.Pair of two strings.
     */
    val attachedDatabases: List<Pair<String, String>>
    val isInTransaction: Boolean
    fun reset()
}
