/*
 * A binary min-heap in a growable array, ordered by each item's compareTo. Each item records its
 * holder and slot index so it can be removed directly. add, removeAt and the sift helpers go
 * through swap, which keeps every item's index matched to its slot. poll, peek and remove lock on
 * the holder; add and removeAt do not lock themselves.
 */
package unnamed

import kotlin.PublishedApi

open class ItemHolder<T> where T: IndexedItem, T: Comparable<T> {
    /**
     * Backed by a volatile field so unlocked readers such as isEmpty see the latest count.
     */
    var size: Int
        get() = volatileSize
        set(value) {
            volatileSize = value
        }

    val isEmpty: Boolean
        get() {
            return size == 0
        }

    @Volatile
    private var volatileSize: Int = 0

    var heap: Array<T?>? = null

    /**
     * The first call allocates 4 slots. A full array is doubled, so size 4 grows to 8.
     */
    fun ensureCapacity(): Array<T?> {
        var heap = this.heap
        @Suppress("UNCHECKED_CAST")
        if (heap == null) {
            heap = arrayOfNulls<IndexedItem>(4) as Array<T?>
            this.heap = heap
        } else if (size >= heap.size) {
            val newLength = size * 2
            heap = heap.copyOf(newLength)
            this.heap = heap
        }
        return heap
    }

    @PublishedApi
    internal fun add(node: T) {
        // Setting the holder is what lets remove recognise the node later.
        node.holder = this
        val heap = ensureCapacity()
        val i = size
        size = i + 1
        heap[i] = node
        node.index = i
        siftUp(i)
    }

    @PublishedApi
    internal fun peekRoot(): T? {
        val heap = this.heap
        // The root is slot 0, and it is null when the heap is empty or was never allocated.
        return if (heap == null) null else heap[0]
    }

    fun peek(): T? {
        return synchronized(this) { peekRoot() }
    }

    @PublishedApi
    internal fun removeAt(index: Int): T {
        val heap = this.heap!!
        val i = size - 1
        size = i
        // Removing the last slot needs no reorder. Otherwise the last item fills the hole and is
        // sifted up if it is smaller than its parent, else down.
        if (index < size) {
            swap(index, size)
            val parent = (index - 1) / 2 // parent
            if (index > 0 && heap[index]!!.compareTo(heap[parent]!!) < 0) {
                swap(index, parent)
                siftUp(parent)
            } else {
                siftDown(index)
            }
        }
        val result = heap[size]!!
        // Clearing holder and index makes a later remove of this node return false.
        result.holder = null
        result.index = -1
        heap[size] = null
        return result
    }

    /**
     * Retrieves and removes the head of this queue,
     * or returns `null` if this queue is empty.
     */
    fun poll(): T? {
        return synchronized(this) { if (size > 0) removeAt(0) else null }
    }

    /**
     * Removes the given node, if it is currently held by a heap.
     */
    fun remove(node: T): Boolean {
        return synchronized(this) {
            if (node.holder == null) false else {
                removeAt(node.index)
                true
            }
        }
    }



    fun siftDown(index: Int) {
        var k = index
        val size = size
        // The children of k are 2k+1 and 2k+2. The loop stops at a leaf or when the item is not
        // larger than its smaller child.
        while (2 * k + 1 < size) {
            val heap = heap!!
            var parent = k
            var child = 2 * k + 1
            if (child + 1 < size && heap[child + 1]!! < heap[child]!!) {
                child++
            }
            if (heap[parent]!! <= heap[child]!!) {
                return
            }

            swap(k, child)
            k = child
        }
    }

    fun siftUp(index: Int) {
        var k = index
        val heap = heap!!
        while (k > 0) {
            val parent = (k - 1) / 2
            if (heap[parent]!! <= heap[k]!!) break
            swap(k, parent)
            k = parent
        }
    }

    /**
     * Updates both items' index fields so direct removal still finds them.
     */
    fun swap(i: Int, j: Int) {
        val heap = heap!!
        val iv = heap[j]!!
        val jv = heap[i]!!
        heap[i] = iv
        heap[j] = jv
        iv.index = i
        jv.index = j
    }
}
