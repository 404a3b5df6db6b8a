package unnamed

/**
 * The first of the shared providers.
 */
object FirstProvider : Provider
