package unnamed

/**
 * Wraps every helper made by the delegate factory, and all of them share the same autoCloser.
 */
class AutoCloserOpenHelperFactory(
    private val delegate: SqliteOpenHelper.Factory,
    private val autoCloser: AutoCloser
) : SqliteOpenHelper.Factory {

    override fun create(config: SqliteOpenHelper.Configuration2): AutoCloserOpenHelper {
        return AutoCloserOpenHelper(delegate.create(config), autoCloser)
    }
}
