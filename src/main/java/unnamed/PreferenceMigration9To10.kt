/*
 * Moves the schema from version 9 to 10: it creates the Preference table, keyed by a text column,
 * and then seeds preferences and routes using the stored context.
 */
package unnamed

import android.content.Context

/**
 * Adds table `Preference`
 */
internal class PreferenceMigration9To10(val context: Context) : BaseMigration(9, 10) {

    override fun migrate(db: DatabaseConnection) {
        // IF NOT EXISTS keeps the statement from failing when the table is already present.
        val createTable = "CREATE TABLE IF NOT EXISTS `Preference` (" +
                "`key` TEXT NOT NULL, " +
                "`long_value` INTEGER, " +
                "PRIMARY KEY(`key`)" +
                ")"
        db.execSql(createTable)
        // Seeding runs only after the CREATE statement has executed.
        PreferenceSeeder.seed(context, db)
        RouteSeeder.seed(context, db)
    }
}
