@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import okio.SegmentedByteString

/**
 * Binary search over the range [fromIndex, toIndex) of this array,
 * with the same result convention as [java.util.Arrays.binarySearch].
 */
internal fun IntArray.binarySearch(value: Int, fromIndex: Int, toIndex: Int): Int {
    var low = fromIndex
    var high = toIndex - 1

    while (low <= high) {
        // An unsigned shift keeps the midpoint correct even if low + high overflows Int.
        val mid = (low + high).ushr(1)
        val midVal = get(mid)

        when {
            midVal < value -> low = mid + 1
            midVal > value -> high = mid - 1
            else -> return mid // value found
        }
    }
    // A miss returns -(insertion point + 1), so it is always negative.
    return -(low + 1) // value not found.
}

/**
 * Finds the segment containing [pos].
 *
 * @return the index of the segment in [SegmentedByteString.segments].
 */
internal fun SegmentedByteString.segment(pos: Int): Int {
    // An exact match on pos + 1 returns that index; otherwise inv() turns -(i + 1) back into i,
    // e.g. -3 becomes 2.
    val index = directory.binarySearch(pos + 1, fromIndex = 0, toIndex = segments.size)
    return if (index >= 0) index else index.inv()
}
