package unnamed

/**
 * Both methods discard their input, so nothing passed here is recorded.
 */
object Logger {
    // Intentionally does nothing.
    @JvmStatic
    fun logError(t: Throwable) {
    }

    @JvmStatic
    fun logException(t: Throwable) = logError(t)

    // Intentionally does nothing.
    @JvmStatic
    fun log(tag: String, message: String?) {
    }

}
