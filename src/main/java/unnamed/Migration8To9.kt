/*
 * Moves the schema from 8 to 9 by adding run_in_foreground to workspec, defaulting to 0.
 */
package unnamed

object Migration8To9 : BaseMigration(8, 9) {
    override fun migrate(db: DatabaseConnection) {
        db.execSql(
            "ALTER TABLE workspec"
                    + " ADD COLUMN `run_in_foreground` INTEGER NOT NULL DEFAULT 0")
    }
}
