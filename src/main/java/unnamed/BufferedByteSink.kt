/*
 * Declares a byte-writing contract that is both a Sink and a java.nio WritableByteChannel, and
 * exposes an okio Buffer through buffer(). It accepts okio ByteStrings, UTF-8 strings, byte arrays
 * or slices of them, a whole okio Source, and numbers. Most write methods return a nullable
 * BufferedByteSink so calls can be chained, while writeAllFrom returns a Long.
 */
package unnamed

import okio.Buffer
import okio.ByteString
import okio.Source
import java.io.IOException
import java.nio.channels.WritableByteChannel

interface BufferedByteSink : Sink, WritableByteChannel {
    fun buffer(): Buffer
    @Throws(IOException::class)
    fun write(byteString: ByteString): BufferedByteSink?
    @Throws(IOException::class)
    fun writeUtf8(string: String): BufferedByteSink?
    @Throws(IOException::class)
    fun write(source: ByteArray): BufferedByteSink?
    @Throws(IOException::class)
    fun writeAllFrom(source: Source): Long
    @Throws(IOException::class)
    fun write(source: ByteArray, offset: Int, byteCount: Int): BufferedByteSink?
    @Throws(IOException::class)
    override fun flush()
    /**
     * writeByte, writeShort and writeInt all take an Int parameter, so callers pass narrower
     * values widened to Int.
     */
    @Throws(IOException::class)
    fun writeByte(b: Int): BufferedByteSink?
    @Throws(IOException::class)
    fun writeShort(s: Int): BufferedByteSink?
    @Throws(IOException::class)
    fun writeInt(i: Int): BufferedByteSink?
    @Throws(IOException::class)
    fun writeDecimalLong(v: Long): BufferedByteSink?
    @Throws(IOException::class)
    fun writeHexadecimalUnsignedLong(v: Long): BufferedByteSink?
    @Throws(IOException::class)
    fun emitCompleteSegments(): BufferedByteSink?
    @Throws(IOException::class)
    fun emit(): BufferedByteSink?
}
