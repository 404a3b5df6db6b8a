package unnamed

/**
 * The third of the shared providers.
 */
object ThirdProvider : Provider
