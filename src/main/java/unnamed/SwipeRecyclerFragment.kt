/*
 * Subclasses describe the screen through the abstract getters and flags, and onViewCreated wires
 * the refresh layout, a vertical layout manager, paging, divider and swipe handling from them.
 * onResume and pull-to-refresh start again from page 1, and scrolling near the end asks for later
 * pages. Every finished task clears loading before its result reaches onPageResponse. Views found
 * through getViewById are kept for the life of the view hierarchy.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.views.NpaLinearLayoutManager
import it.fenvivo.generic.views.SmartRecyclerView
import java.util.concurrent.Future

/**
 * Base of the list screens: a SmartRecyclerView with an empty view, optional pull-to-refresh,
 * paging on scroll and swipe-to-delete; results of the screen's tasks arrive in onPageResponse and
 * the host's location updates in onLocationChanged.
 */
abstract class SwipeRecyclerFragment : BaseLocationFragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set true when the scroll listener asks for a page and false when any task finishes; it is
     * volatile so a write on one thread is seen on the others.
     */
    @Volatile
    var loading = false

    /**
     * Nothing here sets it, so pages after the first load only once a subclass sets it true from a
     * response.
     */
    @Volatile
    var hasMorePages = false

    /**
     * Stays null when paging is off, which is why the resets go through ?.
     */
    private var scrollListener: EndlessScrollListener? = null
    /**
     * Maps view ids to found views; it is emptied in onDestroyView so views of a destroyed
     * hierarchy are never handed back.
     */
    private val viewCache = mutableMapOf<Int, View>()

    abstract fun getLayoutId(): Int

    abstract fun getSmartRecyclerView(): SmartRecyclerView?

    abstract fun getSwipeRefreshLayout(): SwipeRefreshLayout?

    abstract fun getAdapter(): RecyclerView.Adapter<*>?

    abstract fun getEmptyLayoutId(): Int

    /** True when the screen must (re)load its first page on resume instead of rebinding. */
    abstract fun isDataLoaded(): Boolean

    abstract fun isRefreshEnabled(): Boolean

    abstract fun isSwipeToDeleteEnabled(): Boolean

    /**
     * Asked for each row as a swipe starts; false turns swiping off for that row.
     */
    abstract fun isSwipeable(position: Int): Boolean

    /**
     * Called with 1 on resume and refresh, and with the scroll listener's page number while
     * paging.
     */
    abstract fun loadPage(page: Int)

    open fun shouldShowDivider(): Boolean = true

    open fun isPagingEnabled(): Boolean = true

    open fun onItemSwiped(position: Int) {}

    open fun onPageResponse(taskTag: String, response: Response?, page: Int) {}

    /**
     * Also false when the screen has no SwipeRefreshLayout.
     */
    val isRefreshing: Boolean
        get() = getSwipeRefreshLayout()?.isRefreshing == true

    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        // loading is cleared before the subclass sees the result, so onPageResponse may start
        // another load.
        loading = false
        onPageResponse(taskTag, response, page)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getSmartRecyclerView()?.setEmptyView(getEmptyLayoutId())
        getSwipeRefreshLayout()?.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary)
        getSwipeRefreshLayout()?.setOnRefreshListener(this)
        getSwipeRefreshLayout()?.isEnabled = isRefreshEnabled()
        // Without a recycler view, paging, the divider and swipe setup are all skipped.
        val recyclerView = getSmartRecyclerView()?.recyclerView ?: return
        val llm = NpaLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = llm
        if (isPagingEnabled()) {
            // The next page is asked for only while the last response reported more pages.
            scrollListener = object : EndlessScrollListener(llm) {
                override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                    if (hasMorePages) {
                        loading = true
                        loadPage(page)
                    }
                }
            }
            recyclerView.addOnScrollListener(scrollListener!!)
        }
        if (shouldShowDivider()) {
            recyclerView.addItemDecoration(DividerItemDecoration(context, llm.orientation))
        }
        if (isSwipeToDeleteEnabled()) {
            // No drag directions; rows may be swiped left or right.
            ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
                // Returning 0 for a row that isSwipeable rejects stops that row from being swiped.
                override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
                    if (isSwipeable(viewHolder.adapterPosition)) super.getSwipeDirs(recyclerView, viewHolder) else 0

                override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    // The helper leaves the row swiped out; the subclass must update the adapter
                    // to remove the row or bring it back.
                    onItemSwiped(viewHolder.adapterPosition)
                }
            }).attachToRecyclerView(recyclerView)
        }
    }

    /**
     * Rebinds the kept adapter when there is one and no reload is due; otherwise paging restarts
     * and the first page is requested.
     */
    override fun onResume() {
        super.onResume()
        // Example: on the first resume no adapter exists yet, so page 1 loads; later resumes
        // rebind the kept adapter unless isDataLoaded returns true.
        if (getAdapter() != null && !isDataLoaded()) {
            bindAdapter()
        } else {
            // Resetting first makes the listener count pages from the start again.
            scrollListener?.resetState()
            loadPage(1)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onRefresh() {
        // Same restart as onResume's reload, so a pull always begins again from page 1.
        scrollListener?.resetState()
        loadPage(1)
    }

    open fun bindAdapter() {
        // A null adapter detaches whatever adapter the list had.
        getSmartRecyclerView()?.recyclerView?.adapter = getAdapter()
    }

    /** Hides both the loading dialog and the pull-to-refresh spinner. */
    fun hideRefreshIndicator() {
        hideLoading()
        getSwipeRefreshLayout()?.isRefreshing = false
    }

    /**
     * Like launchTaskDefault, but with no network a given sendNet callback gets the task tag and
     * the retry flag instead of the default no-connection message.
     */
    fun launchTask(task: Task, retry: Boolean, sendNet: ((String, Boolean) -> Unit)? = null): Future<*>? {
        // The network check runs only when sendNet is given; a null return means that no task was
        // started.
        if (sendNet != null && !NetworkStatusChecker.isNetworkAvailable(requireContext())) {
            sendNet(task.getTaskTag(), retry)
            return null
        }
        return launchTaskDefault(task, retry)
    }

    /** Finds a view of the fragment's layout, keeping hits until the view is destroyed. */
    open fun getViewById(id: Int): View? {
        // Only found views are cached; an id with no view is searched for again on every call.
        return viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }
    }

    open fun clearViewCache() {
        viewCache.clear()
    }
}
