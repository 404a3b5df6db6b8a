/*
 * Wraps an output stream so each write counts its bytes and credits them to the tracker of the
 * request selected by onGraphRequest. It also reports the running total to the batch's
 * ProgressCallback listeners. Reports are throttled by the SDK progress threshold, and close
 * flushes whatever remains.
 */
package unnamed

import com.facebook.GraphRequest
import java.io.FilterOutputStream
import java.io.OutputStream
import com.facebook.FacebookSdk

/**
 * OutputStream used with batch uploads to track the progress of the bytes written.
 */
internal class ProgressOutputStream(
    out: OutputStream,
    private val requests: GraphRequestBatch,
    private val progressMap: Map<GraphRequest, RequestProgressTracker>,
    val maxProgress: Long,
) : FilterOutputStream(out), GraphRequestCallback {
    /**
     * Total bytes written through all three write overloads.
     */
    var processedBytes: Long = 0
        private set
    private var lastReportedBytes: Long = 0
    private var currentProgress: RequestProgressTracker? = null
    private val progressThreshold: Long

    init {
        progressThreshold = FacebookSdk.getOnProgressThreshold()
    }

    override fun close() {
        super.close()
        progressMap.values.forEach { it.notifyListenerIfNeeded() }
        // report any batch progress not yet delivered to the callbacks
        notifyIfNeeded()
    }

    fun addBytes(bytes: Long) {
        currentProgress?.addProgress(bytes)
        processedBytes += bytes
        // Reports once the threshold's worth of bytes has built up since the last report, or once
        // the total reaches maxProgress. For example, with threshold 100 and the last report at 0,
        // the write that brings the total to 100 triggers one report.
        if (processedBytes >= lastReportedBytes + progressThreshold ||
            processedBytes >= maxProgress
        ) {
            notifyIfNeeded()
        }
    }

    fun notifyIfNeeded() {
        if (processedBytes > lastReportedBytes) {
            for (callback in requests.callbacks) {
                if (callback is GraphRequestBatch.ProgressCallback) {
                    val callbackHandler = requests.callbackHandler
                    if (callbackHandler != null) {
                        // With a handler, the callback runs later on that handler and reads
                        // processedBytes at that time, not at posting.
                        callbackHandler.post {
                            callback.onBatchProgress(requests, processedBytes, maxProgress)
                        }
                    } else {
                        callback.onBatchProgress(requests, processedBytes, maxProgress)
                    }
                }
            }
            // Set after notifying, so the same total is never reported twice.
            lastReportedBytes = processedBytes
        }
    }

    override fun write(buffer: ByteArray) {
        out.write(buffer)
        addBytes(buffer.size.toLong())
    }

    override fun write(buffer: ByteArray, offset: Int, length: Int) {
        out.write(buffer, offset, length)
        addBytes(length.toLong())
    }

    override fun write(oneByte: Int) {
        out.write(oneByte)
        addBytes(1)
    }

    override fun onGraphRequest(request: GraphRequest?) {
        currentProgress = request?.let { progressMap[it] }
    }
}
