package unnamed

import okio.Buffer
import okio.ByteString

object Utf8 {
    @JvmStatic
    fun ByteString.commonWrite(buffer: Buffer, offset: Int, byteCount: Int) {
        buffer.write(this.toByteArray(), offset, byteCount)
    }

    @JvmStatic
    fun utf8ByteCount(bs: ByteArray, i: Int): Int {
        return utf8ByteCountOf(bs, i)
    }

    // Walks codePointCount code points and returns how many UTF-16 chars they take, or -1 on invalid input.
    @JvmStatic
    fun utf8ByteCountOf(s: ByteArray, codePointCount: Int): Int {
        val length = s.size
        var i = 0
        var j = 0
        var byteCount = 0

        utf8@ while (i < length) {
            var c = s[i].toInt()

            if (c >= 0) {
                // j counts code points decoded so far. The limit is checked before validation, so
                // bytes past the first codePointCount code points are never inspected or rejected.
                if (j++ == codePointCount) {
                    break  // Hit requested limit.
                }
                if (c != '\n'.code && c != '\r'.code && (c < 0x20 || c in 0x7f..0x9f) || c == 0xfffd) {
                    return -1
                }

                byteCount += when {
                    c < 0x10000 -> 1  // One UTF-16 char.
                    else -> 2         // A surrogate pair.
                }
                i++

                while (i < length) {
                    c = s[i].toInt()
                    if (c < 0) {
                        continue@utf8
                    }

                    i++
                    if (j++ == codePointCount) {
                        break@utf8  // Hit requested limit.
                    }
                    if (c != '\n'.code && c != '\r'.code && (c < 0x20 || c in 0x7f..0x9f) || c == 0xfffd) {
                        return -1
                    }
                    byteCount += when {
                        c < 0x10000 -> 1  // One UTF-16 char.
                        else -> 2         // A surrogate pair.
                    }
                }
            } else {
                when {
                    // Bytes are signed, so a lead byte 110xxxxx shifted right by 5 gives -2. For
                    // example, 0xC3 is -61 and -61 shr 5 is -2. The next two branches do the same
                    // for 3- and 4-byte leads.
                    c shr 5 == -0x2 -> {
                        if (length <= i + 1) {
                            if (j++ == codePointCount) break  // Hit requested limit.
                            return -1  // Truncated UTF-8 sequence.
                        }

                        val d = s[i + 1].toInt()
                        if (d and 0xc0 != 0x80) {
                            if (j++ == codePointCount) break  // Hit requested limit.
                            return -1  // Not a UTF-8 sequence.
                        }
                        // The XOR cancels the sign extension and the marker bits of both bytes.
                        // For C3 A9, 0xFFFFFFA9 xor 0xFFFFF0C0 xor 0xF80 = 0xE9.
                        val codePoint = d xor 0xf80 xor (c shl 6)

                        // A 2-byte form must encode at least 0x80, otherwise a shorter encoding
                        // existed.
                        if (codePoint < 0x80) {
                            if (j++ == codePointCount) break  // Hit requested limit.
                            return -1  // Overlong encoding.
                        }
                        if (j++ == codePointCount) break  // Hit requested limit.
                        if (codePoint != '\n'.code && codePoint != '\r'.code && (codePoint < 0x20 || codePoint in 0x7f..0x9f) || codePoint == 0xfffd) {
                            return -1 // Control character or the unicode replacement character.
                        }
                        byteCount += when {
                            codePoint < 0x10000 -> 1  // One UTF-16 char.
                            else -> 2         // A surrogate pair.
                        }
                        i += 2
                    }

                    c shr 4 == -0x2 -> {
                        if (length <= i + 2) {
                            if (j++ == codePointCount) break  // Hit requested limit.
                            return -1  // Truncated UTF-8 sequence.
                        }

                        val d = s[i + 1].toInt()
                        if (d and 0xc0 != 0x80) {
                            if (j++ == codePointCount) break  // Hit requested limit.
                            return -1  // Not a UTF-8 sequence.
                        }
                        val e = s[i + 2].toInt()
                        if (e and 0xc0 != 0x80) {
                            if (j++ == codePointCount) break  // Hit requested limit.
                            return -1  // Not a UTF-8 sequence.
                        }
                        // The same cancellation as the 2-byte case, widened to three bytes.
                        val codePoint = e xor 0xfffe1f80.toInt() xor
                                (d shl 6) xor
                                (c shl 12)
                        if (codePoint < 0x800) {
                            if (j++ == codePointCount) break  // Hit requested limit.
                            return -1  // Overlong encoding.
                        }
                        if (codePoint in 0xd800..0xdfff) {
                            if (j++ == codePointCount) break  // Hit requested limit.
                            return -1  // Surrogate character.
                        }
                        if (j++ == codePointCount) break  // Hit requested limit.
                        if (codePoint != '\n'.code && codePoint != '\r'.code && (codePoint < 0x20 || codePoint in 0x7f..0x9f) || codePoint == 0xfffd) {
                            return -1 // Control character or the unicode replacement character.
                        }
                        byteCount += when {
                            codePoint < 0x10000 -> 1  // One UTF-16 char.
                            else -> 2         // A surrogate pair.
                        }
                        i += 3
                    }

                    c shr 3 == -0x2 -> {
                        if (length <= i + 3) {
                            if (j++ == codePointCount) break  // Hit requested limit.
                            return -1  // Truncated UTF-8 sequence.
                        }

                        val d = s[i + 1].toInt()
                        if (d and 0xc0 != 0x80) {
                            if (j++ == codePointCount) break  // Hit requested limit.
                            return -1  // Not a UTF-8 sequence.
                        }
                        val e = s[i + 2].toInt()
                        if (e and 0xc0 != 0x80) {
                            if (j++ == codePointCount) break  // Hit requested limit.
                            return -1  // Not a UTF-8 sequence.
                        }
                        val f = s[i + 3].toInt()
                        if (f and 0xc0 != 0x80) {
                            if (j++ == codePointCount) break  // Hit requested limit.
                            return -1  // Not a UTF-8 sequence.
                        }
                        val codePoint = f xor 0x381f80 xor
                                (e shl 6) xor
                                (d shl 12) xor
                                (c shl 18)
                        // Order of checks: code-point range, then surrogates, then overlong forms.
                        // Each counts against the limit before returning -1.
                        if (codePoint > 0x10ffff) {
                            if (j++ == codePointCount) break  // Hit requested limit.
                            return -1  // Beyond the Unicode code point range.
                        }
                        if (codePoint in 0xd800..0xdfff) {
                            if (j++ == codePointCount) break  // Hit requested limit.
                            return -1  // Surrogate character.
                        }
                        if (codePoint < 0x10000) {
                            if (j++ == codePointCount) break  // Hit requested limit.
                            return -1  // Overlong encoding.
                        }
                        if (j++ == codePointCount) break  // Hit requested limit.
                        if (codePoint != '\n'.code && codePoint != '\r'.code && (codePoint < 0x20 || codePoint in 0x7f..0x9f) || codePoint == 0xfffd) {
                            return -1 // Control character or the unicode replacement character.
                        }
                        // Any valid 4-byte code point is at least 0x10000, so it always needs a
                        // surrogate pair.
                        byteCount += 2
                        i += 4
                    }

                    else -> {
                        // Reached for a continuation byte in lead position, or for a byte of 0xF8
                        // or above.
                        if (j++ == codePointCount) break
                        return -1 // Not a UTF-8 lead byte.
                    }
                }
            }
        }

        // If the limit is never reached, for example when it is negative or larger than the number
        // of code points, this is the count for the whole array.
        return byteCount
    }

    @JvmStatic
    fun hexDigitValue(c: Char): Int {
        return parseHexDigit(c)
    }

    /**
     * Lowercase digits indexed by value: hexDigits[11] is 'b'.
     */
    @JvmStatic
    val hexDigits: CharArray = charArrayOf(
        '0',
        '1',
        '2',
        '3',
        '4',
        '5',
        '6',
        '7',
        '8',
        '9',
        'a',
        'b',
        'c',
        'd',
        'e',
        'f'
    )

    /**
     * Accepts both cases, so 'B' and 'b' both give 11. Any other char throws
     * IllegalArgumentException.
     */
    @JvmStatic
    fun parseHexDigit(c: Char): Int = when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $c")
    }
}
