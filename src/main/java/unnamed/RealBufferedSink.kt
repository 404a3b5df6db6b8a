/*
 * Collects writes in an okio Buffer and passes them on to the wrapped sink. Each write appends to
 * bufferField and then sends only complete segments, so a partial tail stays buffered until flush,
 * emit or close pushes the whole buffer. close writes any remaining data, always tries to close
 * the sink, and rethrows the first failure.
 */
package unnamed

import okio.Buffer
import okio.ByteString
import okio.Source
import okio.Timeout
import java.nio.ByteBuffer

class RealBufferedSink(
  @JvmField val sink: Sink,
) : BufferedByteSink {
  /**
   * Set only by close. After that, isOpen returns false and each check(!closed) throws
   * IllegalStateException.
   */
  @JvmField var closed: Boolean = false

  @JvmField val bufferField: Buffer = Buffer()

  override fun buffer(): Buffer = bufferField

  override fun isOpen(): Boolean = !closed

  override fun write(source: Buffer, byteCount: Long) {
    check(!closed) { "closed" }
    bufferField.write(source, byteCount)
    emitCompleteSegments()
  }

  override fun write(source: ByteBuffer): Int {
    check(!closed) { "closed" }
    return bufferField.write(source).also { emitCompleteSegments() }
  }

  override fun writeAllFrom(source: Source): Long {
    var totalBytesRead = 0L
    while (true) {
      // Reads up to 8192 bytes per pass straight into bufferField, and -1 marks the end of the
      // source. For example, reads of 8192, 8192 and 3616 bytes followed by -1 return 20000.
      val readCount = source.read(bufferField, 8192L)
      if (readCount == -1L) break
      totalBytesRead += readCount
      emitCompleteSegments()
    }
    return totalBytesRead
  }

  override fun flush() {
    check(!closed) { "closed" }
    // Sends the partial last segment too, so nothing stays buffered when the sink is flushed.
    if (bufferField.size > 0) {
      sink.write(bufferField, bufferField.size)
    }
    sink.flush()
  }

  override fun timeout(): Timeout = sink.timeout()

  override fun close() {
    if (closed) return

    // Emit buffered data to the underlying sink. If this fails, we still need
    // to close the sink; otherwise we risk leaking resources.
    var thrown = try {
      if (bufferField.size > 0L) {
        sink.write(bufferField, bufferField.size)
      }
      null
    } catch (e: Throwable) {
      e
    }

    try {
      sink.close()
    } catch (e: Throwable) {
      // The write failure takes priority over the close failure, so the first error is the one
      // rethrown.
      if (thrown == null) thrown = e
    }

    // Set even when an error is about to be thrown, so a second close returns early.
    closed = true

    if (thrown != null) throw thrown
  }

  override fun writeUtf8(string: String): BufferedByteSink {
    check(!closed) { "closed" }
    bufferField.writeUtf8(string)
    return emitCompleteSegments()
  }

  override fun writeByte(b: Int): BufferedByteSink {
    check(!closed) { "closed" }
    bufferField.writeByte(b)
    return emitCompleteSegments()
  }

  override fun write(source: ByteArray, offset: Int, byteCount: Int): BufferedByteSink {
    check(!closed) { "closed" }
    bufferField.write(source, offset, byteCount)
    return emitCompleteSegments()
  }

  override fun write(byteString: ByteString): BufferedByteSink {
    check(!closed) { "closed" }
    bufferField.write(byteString)
    return emitCompleteSegments()
  }

  override fun write(source: ByteArray): BufferedByteSink {
    check(!closed) { "closed" }
    bufferField.write(source)
    return emitCompleteSegments()
  }

  override fun writeDecimalLong(v: Long): BufferedByteSink {
    check(!closed) { "closed" }
    bufferField.writeDecimalLong(v)
    return emitCompleteSegments()
  }

  override fun writeHexadecimalUnsignedLong(v: Long): BufferedByteSink {
    check(!closed) { "closed" }
    bufferField.writeHexadecimalUnsignedLong(v)
    return emitCompleteSegments()
  }

  override fun writeShort(s: Int): BufferedByteSink {
    check(!closed) { "closed" }
    bufferField.writeShort(s)
    return emitCompleteSegments()
  }

  override fun writeInt(i: Int): BufferedByteSink {
    check(!closed) { "closed" }
    bufferField.writeInt(i)
    return emitCompleteSegments()
  }

  override fun emitCompleteSegments(): BufferedByteSink {
    check(!closed) { "closed" }
    // completeSegmentByteCount leaves out a final segment that is not full. Small writes therefore
    // build up instead of each one causing a sink write.
    val byteCount = bufferField.completeSegmentByteCount()
    if (byteCount > 0L) sink.write(bufferField, byteCount)
    return this
  }

  override fun emit(): BufferedByteSink {
    check(!closed) { "closed" }
    // Unlike emitCompleteSegments, this sends the partial tail as well, but it does not flush the
    // sink.
    val byteCount = bufferField.size
    if (byteCount > 0L) sink.write(bufferField, byteCount)
    return this
  }

  override fun toString() = "buffer($sink)"
}
