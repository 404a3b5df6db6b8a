/*
 * Declares a byte sink that takes bytes from an okio Buffer and can be flushed, closed and asked
 * for its timeout.
 */
package unnamed

import okio.Buffer
import okio.Timeout
import java.io.Closeable
import java.io.Flushable
import java.io.IOException

interface Sink : Closeable, Flushable {
    /**
     * Takes byteCount bytes from source.
     */
    @Throws(IOException::class)
    fun write(source: Buffer, byteCount: Long)

    @Throws(IOException::class)
    override fun flush()

    /** Returns the timeout for this sink. */
    fun timeout(): Timeout

    @Throws(IOException::class)
    override fun close()
}
