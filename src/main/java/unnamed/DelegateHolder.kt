package unnamed

import androidx.sqlite.db.SupportSQLiteOpenHelper

/**
 * Gives access to the SupportSQLiteOpenHelper held by the implementing object.
 */
interface DelegateHolder {

    fun getDelegate(): SupportSQLiteOpenHelper
}
