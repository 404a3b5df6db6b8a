@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import okio.ByteString.Companion.encodeUtf8
import okio.toUtf8String

val STANDARD_ALPHABET =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".encodeUtf8().internalArray()

val URL_SAFE_ALPHABET =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".encodeUtf8().internalArray()

fun String.decodeBase64ToArray(): ByteArray? {
    // Ignore trailing '=' padding and whitespace chars.
    var limit = length
    // The range is fixed at the original length and each pass trims at most one char, so limit
    // never drops below zero; all-padding input gives an empty array.
    for (b in 0 until limit) {
        when (this[limit - 1]) {
            '=', '\n', '\r', ' ', '\t' -> limit--
        }
    }

    // If the input includes whitespace, this output array will be longer than necessary.
    val out = ByteArray((limit * 6L / 8L).toInt())
    var outCount = 0
    var inCount = 0

    var word = 0
    for (pos in 0 until limit) {
        val c = this[pos].toInt()

        val bits: Int
        when {
            c in 'A'.toInt()..'Z'.toInt() -> bits = c - 'A'.toInt()
            c in 'a'.toInt()..'z'.toInt() -> bits = c - 'a'.toInt() + 26
            c in '0'.toInt()..'9'.toInt() -> bits = c - '0'.toInt() + 52
            // Both alphabets decode: '+' or '-' is 62, '/' or '_' is 63.
            c == '+'.toInt() || c == '-'.toInt() -> bits = 62
            c == '/'.toInt() || c == '_'.toInt() -> bits = 63
            // Whitespace inside the input is skipped and not counted toward the 4-char groups.
            c == '\n'.toInt() || c == '\r'.toInt() || c == ' '.toInt() || c == '\t'.toInt() -> continue
            else -> return null
        }

        // Append this char's 6 bits to the word.
        word = word shl 6 or bits
        inCount++

        // For every 4 chars of input, we accumulate 24 bits of output. Emit 3 bytes.
        if (inCount % 4 == 0) {
            // toByte keeps the low 8 bits, so bits shifted above 24 in word are ignored.
            out[outCount++] = (word shr 16).toByte()
            out[outCount++] = (word shr 8).toByte()
            out[outCount++] = word.toByte()
        }
    }

    val lastWordChars = inCount % 4
    when (lastWordChars) {
        1 -> {
            // We read 1 char followed by "===". Its 6 bits can't make a byte: invalid input.
            return null
        }
        2 -> {
            // We read 2 chars followed by "==". Emit 1 byte with 8 of those 12 bits.
            word = word shl 12
            out[outCount++] = (word shr 16).toByte()
        }
        3 -> {
            // We read 3 chars, followed by "=". Emit 2 bytes for 16 of those 18 bits.
            word = word shl 6
            out[outCount++] = (word shr 16).toByte()
            out[outCount++] = (word shr 8).toByte()
        }
    }

    // If we sized our out array perfectly, we're done.
    if (outCount == out.size) return out

    // Copy the decoded bytes to a new, right-sized array.
    return out.copyOf(outCount)
}

/**
 * Encodes this [ByteArray] into a Base64/Base64Url string, with '=' padding.
 */
fun ByteArray.encodeBase64(map: ByteArray = STANDARD_ALPHABET): String {
    // Every started 3-byte group becomes 4 chars, e.g. 4 bytes give 8 chars; an empty array gives
    // an empty string.
    val result = ByteArray(((size + 2) / 3) * 4)
    var index = 0
    var destIndex = 0
    // Encode preparation
    val mod = size - size % 3
    // Encode
    while (index < mod) {
        val b0 = this[index++].toInt()
        val b1 = this[index++].toInt()
        val b2 = this[index++].toInt()

        // The 0xFF mask undoes sign extension of negative bytes before shifting; the infix calls
        // group left to right.
        result[destIndex++] = map[(b0 and 0xFF shr 2)]
        result[destIndex++] = map[(b0 and 0x03 shl 4) or (b1 and 0xFF shr 4)]
        result[destIndex++] = map[(b1 and 0x0F shl 2) or (b2 and 0xFF shr 6)]
        result[destIndex++] = map[b2 and 0x3F]
    }

    // Pad
    when (size - mod) {
        1 -> {
            val b0 = this[index++].toInt()

            result[destIndex++] = map[(b0 and 0xFF shr 2)]
            result[destIndex++] = map[(b0 and 0x03 shl 4)]

            result[destIndex++] = '='.toByte()
            result[destIndex++] = '='.toByte()
        }
        2 -> {
            val b0 = this[index++].toInt()
            val b1 = this[index++].toInt()

            result[destIndex++] = map[(b0 and 0xFF shr 2)]
            result[destIndex++] = map[(b0 and 0x03 shl 4) or (b1 and 0xFF shr 4)]
            result[destIndex++] = map[(b1 and 0x0F shl 2)]

            result[destIndex++] = '='.toByte()
        }
    }

    return result.toUtf8String()
}
