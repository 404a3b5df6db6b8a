/*
 * Records once, when the object initializes, whether android.os.Build can be loaded.
 */
package unnamed

object AndroidAvailability {
    val available = runCatching { Class.forName("android.os.Build") }.isSuccess
}
