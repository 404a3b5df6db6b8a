/*
 * Wraps each helper made by the delegate factory in a CopyOpenHelper, handing it the three
 * optional copy sources and the version taken from the configuration's callback.
 */
package unnamed

import java.io.File
import java.io.InputStream
import java.util.concurrent.Callable
import androidx.sqlite.db.SupportSQLiteOpenHelper

internal class CopyOpenHelperFactory(
        private val mCopyFromAssetPath: String?,
        private val mCopyFromFile: File?,
        private val mCopyFromInputStream: Callable<InputStream>?,
        val mDelegate: SupportSQLiteOpenHelper.Factory
) : SupportSQLiteOpenHelper.Factory {

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        return CopyOpenHelper(
                configuration.context, mCopyFromAssetPath, mCopyFromFile, mCopyFromInputStream,
                configuration.callback.version, mDelegate.create(configuration))
    }
}
