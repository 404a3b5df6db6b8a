/*
 * Moves the schema from 12 to 13 by replacing NULL required_network_type with 0 and NULL
 * content_uri_triggers with an empty blob.
 */
package unnamed

object Migration12To13 : BaseMigration(12, 13) {
    override fun migrate(db: DatabaseConnection) {
        db.execSql("UPDATE workspec SET required_network_type = 0 WHERE required_network_type IS NULL ")
        db.execSql("UPDATE workspec SET content_uri_triggers = x'' WHERE content_uri_triggers is NULL")
    }
}
