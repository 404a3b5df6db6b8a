/*
 * Wraps every helper the delegate factory creates in an AutoCloserOpenHelper, all sharing this one
 * AutoCloser instance.
 */
package unnamed

import androidx.sqlite.db.SupportSQLiteOpenHelper

class AutoCloserOpenHelperFactory(
    private val delegate: SupportSQLiteOpenHelper.Factory,
    private val autoCloser: AutoCloser
) : SupportSQLiteOpenHelper.Factory {

    override fun create(config: SupportSQLiteOpenHelper.Configuration): AutoCloserOpenHelper {
        return AutoCloserOpenHelper(delegate.create(config), autoCloser)
    }
}
