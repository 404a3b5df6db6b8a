@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "DEPRECATION_ERROR")

package unnamed

import okio.Buffer
import okio.Segment
import okio.Source
import okio.Timeout

/**
 * A source that reads ahead in the buffer of [upstream] without consuming it. It becomes invalid
 * once the upstream source has been read from.
 */
internal class PeekSource(private val upstream: BufferedSource) : Source {
    private var closed = false // Whether this source is closed.

    // Mirrored state from our buffered upstream.
    private val buffer: Buffer = upstream.buffer
    private var segment: Segment? = buffer.head
    private var segmentPos: Int

    // Number of bytes we've read from our upstream.
    private var position = 0L

    init {
        // -1 marks that no upstream segment has been seen yet.
        segmentPos = segment?.pos ?: -1
    }

    override fun read(
        sink: Buffer,
        byteCount: Long,
    ): Long {
        require(byteCount >= 0L) { "byteCount < 0: $byteCount" }
        check(!closed) { "closed" }

        // Source becomes invalid if there is an expected Segment and it and the expected position
        // do not match the current head and head position of the upstream buffer
        check(segment === null || segment === buffer.head && segmentPos == buffer.head!!.pos) {
            "Peek source is invalid because upstream source was used"
        }
        if (byteCount == 0L) return 0L
        // Asks upstream to buffer at least one byte past what was already peeked; false means
        // upstream is exhausted.
        if (!upstream.request(position + 1)) return -1L

        // If we've never seen a Segment, that means we're just starting and can set it here.
        if (segment === null && buffer.head !== null) {
            segment = buffer.head
            segmentPos = buffer.head!!.pos
        }

        // Only copy to the limit of data that has been buffered in the upstream buffer: we
        // continue to record our current position/segment to ensure that if additional data
        // is later buffered that we will still have the correct data.
        val toCopy = minOf(byteCount, buffer.size() - position)
        // Copies without consuming. position is an offset from the upstream buffer's head, so
        // after peeking 10 bytes the next copy starts at offset 10.
        buffer.copyTo(sink, position, toCopy)
        position += toCopy
        return toCopy
    }

    override fun timeout(): Timeout = upstream.timeout()

    override fun close() {
        // This only stops the peek; the upstream source stays open and unread.
        closed = true
    }
}
