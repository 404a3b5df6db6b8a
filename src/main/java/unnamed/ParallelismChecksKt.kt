/*
 * Checks a parallelism level and throws IllegalArgumentException for zero or negative values.
 */
package unnamed

internal fun checkParallelism(parallelism: Int) {
    require(parallelism >= 1) { "Expected positive parallelism level, but got $parallelism" }
}
