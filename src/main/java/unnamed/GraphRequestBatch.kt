package unnamed

import android.os.Handler
import com.facebook.GraphRequest
import java.util.AbstractList
import java.util.concurrent.atomic.AtomicInteger
import com.facebook.GraphRequestAsyncTask
import com.facebook.GraphResponse

/**
 * A list of [GraphRequest]s that are executed together, with callbacks
 * and a handler on which callbacks are issued.
 */
class GraphRequestBatch : AbstractList<GraphRequest> {
    /**
     * Backing list for every List operation. Both constructors copy their input, so later changes
     * to the caller's collection do not affect the batch.
     */
    internal val requests: MutableList<GraphRequest>

    /**
     * Returns the ID assigned to this [GraphRequestBatch]
     */
    val batchId: String

    /**
     * The max timeout.
     */
    var timeout: Int = 0
        private set

    /**
     * A tag associated with this batch; may be null.
     */
    var tag: String? = null
        private set

    /**
     * The [Handler] used to issue callbacks on.
     */
    var callbackHandler: Handler? = null

    /**
     * Kept free of duplicates (by equals) by addCallback. clear() does not touch it.
     */
    internal val callbacks: MutableList<Callback> = ArrayList()

    /**
     * This returns the number of [GraphRequest]s in this [GraphRequestBatch].
     */
    override val size: Int
        get() = requests.size

    /**
     * Constructs a request batch from the given requests.
     *
     * @param requestList the [GraphRequest] objects representing the batch
     */
    constructor(vararg requestList: GraphRequest) {
        // Copied into an ArrayList, so the batch stays resizable even though asList gives a
        // fixed-size view.
        requests = ArrayList<GraphRequest>(requestList.asList())
        // IDs come from one counter for the whole process. The first batch gets "1", the next "2",
        // and so on until the Int counter wraps.
        this.batchId = batchCounter.incrementAndGet().toString()
    }

    /**
     * Constructs a request batch from the given requests.
     *
     * @param requests the list of [GraphRequest] objects representing the batch
     */
    constructor(requests: Collection<GraphRequest>) {
        this.requests = ArrayList(requests)
        this.batchId = batchCounter.incrementAndGet().toString()
    }

    /**
     * Returns the GraphRequest at the specified position in the batch.
     *
     * @param index the index of the GraphRequest to return
     * @return the GraphRequest at the specified position in the batch
     */
    override fun get(index: Int): GraphRequest {
        return requests[index]
    }

    /**
     * Replaces the GraphRequest at the specified position in this batch with the
     * specified element.
     *
     * @param index   index of the element to replace
     * @param element GraphRequest to be stored at the specified position
     * @return the GraphRequest previously at the specified position
     */
    override operator fun set(index: Int, element: GraphRequest): GraphRequest {
        // Returns the request that was replaced. The index must lie in 0 until size.
        return requests.set(index, element)
    }

    /**
     * Inserts the specified GraphRequest at the specified position in this batch.
     *
     * @param index   index at which the specified element is to be inserted
     * @param element GraphRequest to be inserted
     */
    override fun add(index: Int, element: GraphRequest) {
        // The index may equal size, which appends. Anything outside 0..size throws
        // IndexOutOfBoundsException.
        requests.add(index, element)
    }

    /**
     * Appends the specified GraphRequest to this batch.
     *
     * @param element GraphRequest to be appended to this batch
     */
    override fun add(element: GraphRequest): Boolean {
        return requests.add(element)
    }

    /**
     * Adds a callback to receive progress information during execution of the batch,
     * unless it was already added.
     *
     * @param callback a callback to receive progress information
     */
    fun addCallback(callback: Callback) {
        // contains compares with equals and scans the list, so a callback equal to an existing one
        // is not added again.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
    }

    /**
     * Removes the specified GraphRequest from this batch.
     *
     * @param element GraphRequest to remove
     */
    override fun remove(element: GraphRequest): Boolean {
        // The inherited removal goes through the list iterator, which ends in removeAt, so the
        // request leaves requests. It removes only the first match.
        return super.remove(element)
    }

    /**
     * Executes the requests in this batch and returns the corresponding responses.
     *
     * @return a list of [GraphResponse]s corresponding to the requests in the batch
     */
    fun executeBatch(): List<GraphResponse> {
        return executeBatchSync()
    }

    /**
     * Executes the requests in this batch and returns the corresponding responses.
     *
     * @return a list of [GraphResponse]s corresponding to the requests in the batch
     */
    fun executeBatchSync(): List<GraphResponse> {
        // The SDK runs its own kind of batch: it gets this one's timeout and callback handler. This
        // batch's callbacks are not the SDK's kind and are not handed on.
        return GraphRequest.executeBatchAndWait(com.facebook.GraphRequestBatch(requests).also { it.timeout = timeout; it.callbackHandler = callbackHandler })
    }

    /**
     * Executes the requests in this batch asynchronously.
     *
     * @return the GraphRequestAsyncTask representing the pending batch
     */
    fun executeAsync(): GraphRequestAsyncTask {
        return executeBatchAsync()
    }

    /**
     * Executes the requests in this batch asynchronously.
     *
     * @return the GraphRequestAsyncTask representing the pending batch
     */
    fun executeBatchAsync(): GraphRequestAsyncTask {
        return GraphRequest.executeBatchAsync(com.facebook.GraphRequestBatch(requests).also { it.timeout = timeout; it.callbackHandler = callbackHandler })
    }

    /**
     * Removes all objects from this batch.
     */
    override fun clear() {
        // Only the requests are removed. Callbacks, tag, timeout and batchId keep their values.
        requests.clear()
    }

    /**
     * Returns a value indicating whether the specified GraphRequest is contained in this batch
     *
     * @param element the GraphRequest to locate in the batch
     * @return a value indicating whether the specified GraphRequest is contained in this batch
     */
    override operator fun contains(element: GraphRequest): Boolean {
        // The inherited search walks the list via get and size and compares with equals.
        return super.contains(element)
    }

    /**
     * Returns the index in this batch of the specified GraphRequest.
     *
     * @param element GraphRequest to search for
     * @return the index in this batch of the specified GraphRequest, or -1 if the GraphRequest is not
     * contained in the batch
     */
    override fun indexOf(element: GraphRequest): Int {
        // Returns the first match found through get, or -1 when absent.
        return super.indexOf(element)
    }

    /**
     * Returns the last index in this batch of the specified GraphRequest.
     *
     * @param element GraphRequest to search for
     * @return the last index in this batch of the specified GraphRequest, or -1 if the GraphRequest is not
     * contained in the batch
     */
    override fun lastIndexOf(element: GraphRequest): Int {
        // Scans from the end, so with duplicates it returns the highest index, or -1 when absent.
        return super.lastIndexOf(element)
    }

    /**
     * Removes the GraphRequest at the specified position in this batch.
     *
     * @param index the position at which to remove a GraphRequest
     * @return the GraphRequest removed from the batch
     */
    override fun removeAt(index: Int): GraphRequest {
        return requests.removeAt(index)
    }

    /**
     * A callback used to communicate progress during the lifetime of a [GraphRequestBatch].
     */
    interface Callback {
        /**
         * Called to indicate batch execution is beginning.
         *
         * @param batch the [GraphRequestBatch] representing the batch
         */
        fun onBatchStarted(batch: GraphRequestBatch)
    }

    /**
     * A callback used to communicate both start of a [GraphRequestBatch] and current progress
     * toward completion.
     */
    interface ProgressCallback : Callback {
        /**
         * Called to indicate current progress toward completion of a batch.
         *
         * @param batch   the [GraphRequestBatch] being executed
         * @param current the number of steps completed so far
         * @param max     the number of steps in the entire batch
         */
        fun onBatchProgress(batch: GraphRequestBatch, current: Long, max: Long)
    }

    companion object {
        /**
         * Shared by all batches. Being atomic, batches built on different threads still get
         * distinct IDs.
         */
        private val batchCounter: AtomicInteger = AtomicInteger()
    }
}
