package unnamed

/**
 * The second of the shared providers.
 */
object SecondProvider : Provider
