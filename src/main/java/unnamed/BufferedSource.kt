/*
 * Declares a buffered byte reader that is both an okio Source and a NIO ReadableByteChannel. It
 * exposes its backing Buffer and typed reads of integers, decimal and hexadecimal numbers, byte
 * strings, arrays, UTF-8 lines and charset strings. It also covers skipping, option selection,
 * range comparison, peeking and an InputStream view. Implementations supply every operation shown.
 */
package unnamed

import okio.Buffer
import okio.ByteString
import okio.Options
import okio.Source
import java.io.IOException
import java.io.InputStream
import java.nio.channels.ReadableByteChannel
import java.nio.charset.Charset

interface BufferedSource : Source, ReadableByteChannel {
    /**
     * The buffer() function stays only as a warning-level deprecation that points callers to the
     * buffer property.
     */
    @Deprecated(
        message = "moved to val: use getBuffer() instead",
        replaceWith = ReplaceWith(expression = "buffer"),
        level = DeprecationLevel.WARNING
    )
    fun buffer(): Buffer

    val buffer: Buffer

    @Throws(IOException::class)
    fun exhausted(): Boolean

    @Throws(IOException::class)
    fun require(byteCount: Long)

    @Throws(IOException::class)
    fun request(byteCount: Long): Boolean

    @Throws(IOException::class)
    fun readByte(): Byte

    @Throws(IOException::class)
    fun readShort(): Short

    @Throws(IOException::class)
    fun readInt(): Int

    @Throws(IOException::class)
    fun readLong(): Long

    @Throws(IOException::class)
    fun readDecimalLong(): Long

    @Throws(IOException::class)
    fun readHexadecimalUnsignedLong(): Long

    @Throws(IOException::class)
    fun skip(byteCount: Long)

    @Throws(IOException::class)
    fun readByteString(): ByteString

    @Throws(IOException::class)
    fun readByteString(byteCount: Long): ByteString

    @Throws(IOException::class)
    fun select(options: Options): Int

    @Throws(IOException::class)
    fun readByteArray(): ByteArray

    @Throws(IOException::class)
    fun readByteArray(byteCount: Long): ByteArray

    @Throws(IOException::class)
    fun readFully(sink: ByteArray)

    @Throws(IOException::class)
    fun readFully(sink: Buffer, byteCount: Long)

    /**
     * Reads go into this package's Sink type rather than okio's. The Long result is declared by
     * the signature.
     */
    @Throws(IOException::class)
    fun readAll(sink: Sink): Long

    @Throws(IOException::class)
    fun readUtf8LineStrict(): String

    @Throws(IOException::class)
    fun readUtf8LineStrict(limit: Long): String

    @Throws(IOException::class)
    fun readString(charset: Charset): String

    @Throws(IOException::class)
    fun rangeEquals(offset: Long, bytes: ByteString): Boolean

    /**
     * Peeking hands back another BufferedSource, so the same read operations are available on it.
     */
    fun peek(): BufferedSource

    fun inputStream(): InputStream
}
