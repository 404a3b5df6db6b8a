/*
 * Holds a result with a callback that takes the cancellation cause. Two instances are equal only
 * when both the results and the callback objects are equal.
 */
package unnamed

class CancellableResult(
    @JvmField val result: Any?,
    @JvmField val onCancellation: (cause: Throwable) -> Unit
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CancellableResult) return false
        if (result != other.result) return false
        if (onCancellation != other.onCancellation) return false
        return true
    }

    /**
     * A null result hashes as 0 before the multiply by 31.
     */
    override fun hashCode(): Int = (result?.hashCode() ?: 0) * 31 + onCancellation.hashCode()

    override fun toString(): String =
        "CompletedWithCancellation(result=$result, onCancellation=$onCancellation)"
}
