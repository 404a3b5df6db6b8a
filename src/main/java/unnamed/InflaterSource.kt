@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "INVISIBLE_SETTER")

package unnamed

import okio.Buffer
import okio.SegmentPool
import okio.Source
import okio.Timeout
import java.io.EOFException
import java.io.IOException
import java.util.zip.DataFormatException
import java.util.zip.Inflater

/**
 * A source that uses [Inflater] to decompress data read from another source.
 *
 * Closing this source ends the inflater and closes the upstream source.
 */
class InflaterSource(
    private val source: BufferedSource,
    private val inflater: Inflater,
) : Source {
    /**
     * The number of bytes handed to the inflater from the source's head segment that have not
     * been skipped from the source yet.
     */
    private var pendingBytes: Int = 0
    private var closed = false

    constructor(
        source: Source,
        inflater: Inflater,
    ) : this(source.buffer(), inflater)

    /**
     * Inflates up to [byteCount] bytes into [sink]. Returns the number of bytes inflated; possibly
     * 0; never -1.
     */
    @Throws(IOException::class)
    internal fun inflateInto(
        sink: Buffer,
        byteCount: Long,
    ): Long {
        require(byteCount >= 0L) { "byteCount < 0: $byteCount" }
        check(!closed) { "closed" }
        if (byteCount == 0L) return 0L

        return try {
            // Reserves a tail segment with at least one writable byte, so the inflater can write
            // directly into its array starting at limit.
            val tail = sink.writableSegment(1)
            // A segment holds at most 8192 bytes.
            val maxToCopy = minOf(byteCount, (8192 - tail.limit).toLong()).toInt()

            // Input is handed over before inflating and released afterwards, so the source drops
            // only the bytes the inflater actually consumed.
            refillInput()
            val bytesInflated = inflater.inflate(tail.data, tail.limit, maxToCopy)
            releaseInput()

            if (bytesInflated > 0) {
                tail.limit += bytesInflated
                sink.size += bytesInflated
                bytesInflated.toLong()
            } else {
                // The tail was obtained for this call; if nothing landed in it, it is unlinked and
                // recycled rather than left empty in the sink.
                if (tail.pos == tail.limit) {
                    // Nothing was inflated into the segment, so give it back.
                    sink.head = tail.pop()
                    SegmentPool.recycle(tail)
                }
                0L
            }
        } catch (e: DataFormatException) {
            throw IOException(e)
        }
    }

    override fun close() {
        // Repeated close is a no-op, so the inflater is ended and the source closed at most once.
        if (closed) return
        inflater.end()
        closed = true
        source.close()
    }

    /**
     * Prepares the inflater with input to decompress. Returns true if the inflater needs input but
     * the source is exhausted; returns false otherwise.
     */
    @Throws(IOException::class)
    internal fun refillInput(): Boolean {
        if (!inflater.needsInput()) return false
        if (source.exhausted()) return true

        // Hand the head segment of the source's buffer to the inflater.
        val head = checkNotNull(source.buffer.head)
        pendingBytes = head.limit - head.pos
        inflater.setInput(head.data, head.pos, pendingBytes)

        return false
    }

    @Throws(IOException::class)
    internal fun releaseInput() {
        if (pendingBytes == 0) return

        // Consumed bytes are the handed-over count minus what the inflater still holds. For
        // example, with 8192 handed over and 100 remaining, 8092 are skipped and 100 stay pending.
        val toRelease = pendingBytes - inflater.remaining
        pendingBytes -= toRelease
        source.skip(toRelease.toLong())
    }

    override fun read(
        sink: Buffer,
        byteCount: Long,
    ): Long {
        while (true) {
            val bytesInflated = inflateInto(sink, byteCount)
            if (bytesInflated > 0L) return bytesInflated
            // A finished stream, or one waiting for a dictionary, produces no more output, so end
            // of stream is reported instead of looping.
            if (inflater.finished() || inflater.needsDictionary()) return -1
            // The inflater still wants input but upstream has none, so the compressed data is
            // truncated.
            if (source.exhausted()) throw EOFException("source exhausted prematurely")
            // Loop around and call inflate() again.
        }
    }

    override fun timeout(): Timeout = source.timeout()
}
