/*
 * Closed set of two backoff strategies: exponential or linear.
 */
package unnamed

enum class BackoffPolicy {
    EXPONENTIAL,
    LINEAR
}
