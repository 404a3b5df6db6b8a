// Stand-in for Room's Migration, run on the app's DatabaseConnection.
package unnamed

abstract class BaseMigration(@JvmField val startVersion: Int, @JvmField val endVersion: Int) {
    abstract fun migrate(db: DatabaseConnection)
}
