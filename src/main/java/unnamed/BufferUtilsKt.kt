@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE", "DEPRECATION_ERROR")

package unnamed

import okio.Buffer
import okio.Options
import okio.Segment
import okio.asUtf8ToByteArray
import java.io.EOFException

/**
 * Lowercase hex digits as bytes, indexed by nibble value (0–15).
 */
@JvmField
internal val HEX_DIGITS = "0123456789abcdef".asUtf8ToByteArray()

/**
 * Returns true if the bytes starting at [segmentPos] in [segment], continuing into the following
 * segments, equal `bytes[bytesOffset until bytesLimit]`.
 */
fun rangeEquals(
    segment: Segment,
    segmentPos: Int,
    bytes: ByteArray,
    bytesOffset: Int,
    bytesLimit: Int
): Boolean {
    // There is no length check. The caller must ensure bytesLimit − bytesOffset bytes remain from
    // segmentPos, or s.next!! is reached past the data.
    var s = segment
    var pos = segmentPos
    var limit = s.limit
    var data = s.data

    var i = bytesOffset
    while (i < bytesLimit) {
        // Advance to the next segment when the current one is exhausted.
        if (pos == limit) {
            s = s.next!!
            data = s.data
            pos = s.pos
            limit = s.limit
        }

        if (data[pos] != bytes[i]) {
            return false
        }

        pos++
        i++
    }

    return true
}

@Throws(EOFException::class)
fun Buffer.readUtf8Line(newline: Long): String {
    return when {
        newline > 0L && getByte(newline - 1) == '\r'.toByte() -> {
            // Read everything until '\r\n', then skip the '\r\n'.
            val result = readUtf8(newline - 1L)
            skip(2L)
            result
        }
        else -> {
            // Read everything until '\n', then skip the '\n'.
            val result = readUtf8(newline)
            skip(1L)
            result
        }
    }
}

/**
 * Returns the matched option index, or -1 when nothing matches. With selectTruncated, it returns
 * -2 when the buffer ends before the trie decides.
 */
internal fun Buffer.selectPrefix(
    options: Options,
    selectTruncated: Boolean = false
): Int {
    // Short-circuit if the buffer is empty.
    val head = head ?: return if (selectTruncated) -2 else -1
    var s: Segment? = head
    var data = s!!.data
    var pos = s.pos
    var limit = s.limit

    val trie = options.trie
    var triePos = 0

    var prefixIndex = -1

    navigateTrie@ while (true) {
        // Each node starts with trieChar (negative: scan that many bytes; positive: choose among
        // that many bytes), then the option index ending here (-1 if none).
        val trieChar = trie[triePos++]

        val possiblePrefixIndex = trie[triePos++]
        if (possiblePrefixIndex != -1) {
            prefixIndex = possiblePrefixIndex
        }

        if (s === null) {
            return if (selectTruncated) -2 else prefixIndex
        }

        var nextStep: Int

        if (trieChar < 0) {
            // Scan a term.
            val scanByteCount = -1 * trieChar
            val trieLimit = triePos + scanByteCount
            while (true) {
                // Masking compares bytes as unsigned 0–255, matching the trie values.
                val c = data[pos++].toInt() and 0xff
                if (c != trie[triePos++]) return prefixIndex
                val scanComplete = triePos == trieLimit

                // If we're at the end of the segment, advance to the next.
                if (pos == limit) {
                    s = s!!.next!!
                    pos = s.pos
                    data = s.data
                    limit = s.limit
                    // Segments form a ring. Getting back to head means every buffered byte was
                    // consumed.
                    if (s === head) {
                        if (!scanComplete) break@navigateTrie // We were exhausted before the scan completed.
                        s = null // We were exhausted at the end of the scan!
                    }
                }
                if (scanComplete) {
                    nextStep = trie[triePos]
                    break
                }
            }
        } else {
            // Pivot on b in the current byte to decide where to go next.
            val b = data[pos++].toInt() and 0xff
            val selectChoiceCount = trieChar
            val selectChoicesLimit = triePos + selectChoiceCount
            var selectChoicesIndex = triePos
            while (true) {
                if (selectChoicesIndex == selectChoicesLimit) return prefixIndex
                if (b == trie[selectChoicesIndex]) {
                    nextStep = trie[selectChoicesIndex + selectChoiceCount]
                    break
                }
                selectChoicesIndex++
            }

            if (pos == limit) {
                s = s!!.next!!
                pos = s.pos
                data = s.data
                limit = s.limit
                if (s === head) {
                    s = null // No more segments! The next trie node will be our last.
                }
            }
        }

        // A non-negative step is an option index. A negative one is the negated position of the
        // next node.
        if (nextStep >= 0) return nextStep // Found a matching option.
        triePos = -nextStep // Found another node to continue the search.
    }

    // We break out of the loop above when we've exhausted the buffer without exhausting the trie.
    return if (selectTruncated) -2 else prefixIndex
}
