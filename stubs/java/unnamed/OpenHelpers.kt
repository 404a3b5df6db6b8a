// Stand-in for Room's auto-closing and copy-from-source open helpers (not in room-runtime 2.2.5, or package-private there).
package unnamed

import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.io.File
import java.io.InputStream
import java.util.concurrent.Callable

class AutoCloser

class AutoCloserOpenHelper(delegate: SupportSQLiteOpenHelper, val autoCloser: AutoCloser) : SupportSQLiteOpenHelper by delegate

class CopyOpenHelper(
    private val context: Context,
    private val copyFromAssetPath: String?,
    private val copyFromFile: File?,
    private val copyFromInputStream: Callable<InputStream>?,
    private val databaseVersion: Int,
    private val delegate: SupportSQLiteOpenHelper
) : SupportSQLiteOpenHelper by delegate {
    private var verified = false

    @Synchronized
    override fun getWritableDatabase(): SupportSQLiteDatabase {
        copyIfMissing()
        return delegate.writableDatabase
    }

    @Synchronized
    override fun getReadableDatabase(): SupportSQLiteDatabase {
        copyIfMissing()
        return delegate.readableDatabase
    }

    // The first open copies the prepackaged database in when the app has none yet.
    private fun copyIfMissing() {
        if (verified) return
        verified = true
        val target = context.getDatabasePath(delegate.databaseName ?: return)
        if (target.exists()) return
        val input = when {
            copyFromAssetPath != null -> context.assets.open(copyFromAssetPath)
            copyFromFile != null -> copyFromFile.inputStream()
            copyFromInputStream != null -> copyFromInputStream.call()
            else -> return
        }
        target.parentFile?.mkdirs()
        input.use { source -> target.outputStream().use { source.copyTo(it) } }
    }
}
