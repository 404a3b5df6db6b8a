/*
 * Writes bytes from an okio Buffer to an OutputStream one segment at a time, consuming them from
 * the buffer and returning emptied segments to the pool. The suppressions allow access to okio's
 * internal Segment, SegmentPool, head and size setter. flush and close go straight to the stream.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "INVISIBLE_SETTER")

package unnamed

import okio.Buffer
import okio.Segment
import okio.SegmentPool
import okio.Timeout
import okio.checkOffsetAndCount
import java.io.IOException
import java.io.OutputStream
import kotlin.math.min

internal class OutputStreamSink(private val out: OutputStream, private val timeout: Timeout) : Sink {
    @Throws(IOException::class)
    override fun write(source: Buffer, byteCount: Long) {
        // Throws if byteCount is negative or more than source.size.
        checkOffsetAndCount(source.size, 0, byteCount)
        var remainingByteCount = byteCount
        while (remainingByteCount > 0) {
            // The timeout is checked between segment writes, not during a blocking write.
            timeout.throwIfReached()
            val head: Segment? = source.head
            // At most the head's readable bytes are written. For example, with 5000 remaining and
            // 3000 in the head, 3000 are written now and 2000 on the next pass.
            val toCopy = min(remainingByteCount, (head!!.limit - head.pos).toLong()).toInt()
            out.write(head.data, head.pos, toCopy)
            head.pos += toCopy
            remainingByteCount -= toCopy.toLong()
            source.size = source.size - toCopy
            // A fully read segment is unlinked and recycled, while a partly read one stays as
            // head.
            if (head.pos == head.limit) {
                source.head = head.pop()
                SegmentPool.recycle(head)
            }
        }
    }

    @Throws(IOException::class)
    override fun flush() {
        out.flush()
    }

    @Throws(IOException::class)
    override fun close() {
        out.close()
    }

    override fun timeout(): Timeout {
        return timeout
    }

    override fun toString(): String {
        return "sink($out)"
    }
}
