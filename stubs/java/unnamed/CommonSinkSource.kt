// Stands in for okio's common sink and source helpers (blackhole and buffering).
package unnamed

import okio.Buffer
import okio.ByteString
import okio.Options
import okio.Source
import java.nio.ByteBuffer
import java.nio.charset.Charset
import okio.buffer as okioBuffer

object CommonSinkSource {
    fun blackhole(): Sink = NullSink()

    fun bufferSink(sink: Sink): BufferedByteSink = RealBufferedSink(sink)

    fun bufferSource(source: Source): BufferedSource = OkioBufferedSource(source.okioBuffer())

    private class OkioBufferedSource(private val s: okio.BufferedSource) : BufferedSource {
        @Deprecated("moved to val", ReplaceWith("buffer"))
        override fun buffer(): Buffer = s.buffer
        override val buffer: Buffer get() = s.buffer
        override fun exhausted() = s.exhausted()
        override fun require(byteCount: Long) = s.require(byteCount)
        override fun request(byteCount: Long) = s.request(byteCount)
        override fun readByte() = s.readByte()
        override fun readShort() = s.readShort()
        override fun readInt() = s.readInt()
        override fun readLong() = s.readLong()
        override fun readDecimalLong() = s.readDecimalLong()
        override fun readHexadecimalUnsignedLong() = s.readHexadecimalUnsignedLong()
        override fun skip(byteCount: Long) = s.skip(byteCount)
        override fun readByteString() = s.readByteString()
        override fun readByteString(byteCount: Long) = s.readByteString(byteCount)
        override fun select(options: Options) = s.select(options)
        override fun readByteArray() = s.readByteArray()
        override fun readByteArray(byteCount: Long) = s.readByteArray(byteCount)
        override fun readFully(sink: ByteArray) = s.readFully(sink)
        override fun readFully(sink: Buffer, byteCount: Long) = s.readFully(sink, byteCount)
        override fun readAll(sink: Sink): Long {
            // Okio's readAll writes complete segments to the sink as it reads. This one holds the
            // rest of the source in memory and writes it in a single call, and only when at least
            // one byte was read.
            val all = Buffer()
            val count = s.readAll(all)
            if (count > 0L) sink.write(all, count)
            return count
        }
        override fun readUtf8LineStrict() = s.readUtf8LineStrict()
        override fun readUtf8LineStrict(limit: Long) = s.readUtf8LineStrict(limit)
        override fun readString(charset: Charset) = s.readString(charset)
        override fun rangeEquals(offset: Long, bytes: ByteString) = s.rangeEquals(offset, bytes)
        override fun peek(): BufferedSource = OkioBufferedSource(s.peek())
        override fun inputStream() = s.inputStream()
        override fun read(sink: Buffer, byteCount: Long) = s.read(sink, byteCount)
        override fun read(dst: ByteBuffer) = s.read(dst)
        override fun timeout() = s.timeout()
        override fun isOpen() = s.isOpen
        override fun close() = s.close()
    }
}
