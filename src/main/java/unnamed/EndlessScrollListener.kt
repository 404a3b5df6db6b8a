package unnamed

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Asks for the next page when the last visible position comes within visibleThreshold of the item
 * count.
 */
abstract class EndlessScrollListener(layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private var visibleThreshold = 2
    // The current offset index of data you have loaded
    private var currentPage = 1
    // The total number of items in the dataset after the last load
    private var previousTotalItemCount = 0
    // True if we are still waiting for the last set of data to load.
    private var loading = true
    // Sets the starting page index
    private val startingPageIndex = 1
    var layoutManager: RecyclerView.LayoutManager? = null


    // Any custom ScrollListener that extends this class should have its own constructor
// that takes in a LinearLayoutManager and passes it up to this class.
//
// If the RecyclerView has a GridLayoutManager, then a second constructor should be
// defined taking in a GridLayoutManager and call super with that.
    init {
        this.layoutManager = layoutManager
    }

    // Defines the process for actually loading more data based on page
    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)

    /**
     * Returns the largest position across spans, or 0 when the array is empty.
     */
    fun getLastVisibleItem(lastVisibleItemPositions: IntArray): Int {
        var maxSize = 0
        lastVisibleItemPositions.indices.forEach { index ->
            if (index == 0) {
                maxSize = lastVisibleItemPositions[index]

            } else if (lastVisibleItemPositions[index] > maxSize) {
                maxSize = lastVisibleItemPositions[index]
            }
        }

        return maxSize
    }

    fun resetState() {
        currentPage = this.startingPageIndex
        this.previousTotalItemCount = 0
        this.loading = true
    }

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        var lastVisibleItemPosition = 0
        val totalItemCount = layoutManager!!.itemCount

        // StaggeredGridLayoutManager is checked first because it has no single last-visible
        // position.
        if (layoutManager is StaggeredGridLayoutManager) {
            val lastVisibleItemPositions =
                (layoutManager as StaggeredGridLayoutManager).findLastVisibleItemPositions(null)
            // Get maximum element within the list
            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions)
        } else if (layoutManager is GridLayoutManager) {
            lastVisibleItemPosition =
                (layoutManager as GridLayoutManager).findLastVisibleItemPosition()
        } else if (layoutManager is LinearLayoutManager) {
            lastVisibleItemPosition =
                (layoutManager as LinearLayoutManager?)?.findLastVisibleItemPosition()!!
        }

        // If the total item count is less than the previous one, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotalItemCount) {
            currentPage = this.startingPageIndex
            previousTotalItemCount = totalItemCount
            loading = totalItemCount == 0
        }
        // If it's still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the
        // total item count.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading &&
            lastVisibleItemPosition + visibleThreshold > totalItemCount
        ) {
            currentPage++
            onLoadMore(currentPage, totalItemCount, view)
            // Set after onLoadMore; cleared only when the item count grows or shrinks, so at most
            // one load is pending.
            loading = true
        }
    }

    companion object
}
