package unnamed

import androidx.sqlite.db.SupportSQLiteOpenHelper as SqliteOpenHelper

/**
 * Wraps every helper made by the delegate factory, and all of them share the same autoCloser.
 */
class AutoCloserOpenHelperFactory(
    private val delegate: SqliteOpenHelper.Factory,
    private val autoCloser: AutoCloser
) : SqliteOpenHelper.Factory {

    override fun create(config: SqliteOpenHelper.Configuration): AutoCloserOpenHelper {
        return AutoCloserOpenHelper(delegate.create(config), autoCloser)
    }
}
