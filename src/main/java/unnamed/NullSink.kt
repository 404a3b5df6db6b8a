/*
 * Okio sink that throws written bytes away by skipping them from the source buffer; it has no
 * timeout, and flush and close do nothing.
 */
package unnamed

import okio.Buffer
import okio.Timeout
import java.io.EOFException

class NullSink : Sink {
    @Throws(EOFException::class)
    override fun write(source: Buffer, byteCount: Long) = source.skip(byteCount)
    override fun flush() {}
    override fun timeout() = Timeout.NONE
    override fun close() {}
}
