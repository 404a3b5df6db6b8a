// Stand-in for WorkManager's moves of its old shared preferences (flags, then job ids) into the Preference table.
package unnamed

import android.content.Context

private fun DatabaseConnection.moveLongs(context: Context, prefsName: String, keys: Map<String, (Any?) -> Long>) {
    val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    if (keys.keys.none { prefs.contains(it) }) return
    beginTransaction()
    try {
        for ((key, toLong) in keys) {
            execSqlWithArgs("INSERT OR REPLACE INTO `Preference` (`key`, `long_value`) VALUES (?, ?)", arrayOf(key, toLong(prefs.all[key])))
        }
        prefs.edit().clear().apply()
        setTransactionSuccessful()
    } finally {
        endTransaction()
    }
}

object PreferenceSeeder {
    fun seed(context: Context, db: DatabaseConnection) = db.moveLongs(context, "androidx.work.util.preferences", mapOf(
        "reschedule_needed" to { v: Any? -> if (v == true) 1L else 0L },
        "last_cancel_all_time_ms" to { v: Any? -> (v as? Long) ?: 0L }))
}

object RouteSeeder {
    fun seed(context: Context, db: DatabaseConnection) = db.moveLongs(context, "androidx.work.util.id", mapOf(
        "next_job_scheduler_id" to { v: Any? -> ((v as? Int) ?: 0).toLong() },
        "next_alarm_manager_id" to { v: Any? -> ((v as? Int) ?: 0).toLong() }))
}
