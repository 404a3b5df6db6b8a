@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "INVISIBLE_SETTER")

package unnamed

import okio.Buffer
import unnamed.BufferedByteSink as BufferedSink
import okio.Segment
import okio.SegmentPool
import okio.Timeout
import okio.checkOffsetAndCount
import java.io.IOException
import java.util.zip.Deflater

import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement

/**
 * A sink that uses DEFLATE to compress written data before it is written
 * to the underlying sink.
 */
class DeflaterSink constructor(
        private val sink: BufferedSink,
        private val deflater: Deflater
) : Sink {

    constructor(sink: Sink, deflater: Deflater) : this(sink.buffer(), deflater)

    private var closed: Boolean = false

    @IgnoreJRERequirement
    @Throws(IOException::class)
    private fun deflate(syncFlush: Boolean) {
        val buffer = sink.buffer()
        while (true) {
            val s = buffer.writableSegment(1)

            val deflated = if (syncFlush) {
                // SYNC_FLUSH pushes out all pending compressed output, so flush can emit data
                // before the input is finished.
                deflater.deflate(s.data, s.limit, Segment.SIZE - s.limit, Deflater.SYNC_FLUSH)
            } else {
                deflater.deflate(s.data, s.limit, Segment.SIZE - s.limit)
            }
            if (deflated > 0) {
                s.limit += deflated
                buffer.size += deflated
                sink.emitCompleteSegments()
            } else if (deflater.needsInput()) {
                if (s.pos == s.limit) {
                    buffer.head = s.pop()
                    SegmentPool.recycle(s)
                }
                return
            }
        }
    }

    @Throws(IOException::class)
    override fun close() {
        if (closed) return

        // Emit deflated data to the underlying sink. If this fails, we still need
        // to close the deflater and the sink; otherwise we risk leaking resources.
        var thrown: Throwable? = null
        // The deflater is finished, then ended, then the sink closed; each step runs even if an
        // earlier one failed, and only the first error is rethrown.
        try {
            finishDeflater()
        } catch (e: Throwable) {
            thrown = e
        }

        try {
            deflater.end()
        } catch (e: Throwable) {
            if (thrown == null) thrown = e
        }

        try {
            sink.close()
        } catch (e: Throwable) {
            if (thrown == null) thrown = e
        }

        // closed is set even when an error is about to be thrown, so a second close does nothing.
        closed = true

        if (thrown != null) throw thrown
    }

    @Throws(IOException::class)
    override fun flush() {
        // Sync flush requires compression even if the source isn't exhausted.
        // But don't emit empty chunks.
        deflate(true)
        sink.flush()
    }

    @Throws(IOException::class)
    internal fun finishDeflater() {
        deflater.finish()
        deflate(false)
    }

    @Throws(IOException::class)
    override fun write(source: Buffer, byteCount: Long) {
        checkOffsetAndCount(source.size, 0, byteCount)

        var remaining = byteCount
        // Input goes in one source segment at a time; a fully read head segment is removed and
        // given back to the pool.
        while (remaining > 0) {
            // Share bytes from the head segment of 'source' with the deflater.
            val head = source.head!!
            // For example, 10,000 bytes left with a head segment holding 8,192 gives 8,192 now and
            // 1,808 from the next segment.
            val toDeflate = minOf(remaining, (head.limit - head.pos).toLong()).toInt()
            deflater.setInput(head.data, head.pos, toDeflate)

            // Deflate those bytes into sink.
            deflate(false)

            // Mark those bytes as read.
            source.size -= toDeflate.toLong()
            head.pos += toDeflate

            if (head.pos == head.limit) {
                source.head = head.pop()
                SegmentPool.recycle(head)
            }

            remaining -= toDeflate
        }
    }

    override fun timeout(): Timeout = sink.timeout()

    override fun toString(): String = "DeflaterSink($sink)"
}
