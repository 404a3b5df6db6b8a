package unnamed

import androidx.sqlite.db.SupportSQLiteOpenHelper as Delegate

/**
 * Gives access to the Delegate held by the implementing object.
 */
interface DelegateHolder {

    fun getDelegate(): Delegate
}
