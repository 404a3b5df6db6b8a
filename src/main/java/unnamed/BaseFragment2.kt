/*
 * Base for list screens built on a SmartRecyclerView. Subclasses supply the views, the adapter and
 * the page loading, and this class sets up the layout, dividers, pull-to-refresh, endless paging
 * and optional swipe-to-delete in onViewCreated. Paging runs from PageScrollListener to
 * loadPage(page) only while hasMorePages is set, and onRefresh or onResume reset the listener and
 * request page 1 again. onPause stores the first visible position, which onResume restores once
 * when it rebinds the adapter. Swipe drawing uses deleteBitmap, which is built in onCreate.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.core.content.ContextCompat
import biz.zetesis.busfinderdroid.R
import com.turingtechnologies.materialscrollbar.DragScrollBar
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.views.NpaLinearLayoutManager
import it.fenvivo.generic.views.SmartRecyclerView

abstract class BaseFragment2 : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, Scrollable {

    companion object {
        private val TAG = BaseFragment2::class.java.simpleName
    }

    /**
     * Read by getLoading() and written by setLoading(true) before PageScrollListener requests
     * another page.
     */
    @Volatile
    private var loading: Boolean = false
    private var endlessScrollListener: EndlessScrollListener? = null
    /**
     * First visible row saved in onPause; onResume consumes it and resets it to 0, so it is
     * applied at most once.
     */
    private var scrollPosition = 0
    /**
     * Filled in onCreate and drawn in onChildDraw, so onCreate must run before any swipe is drawn.
     */
    private lateinit var deleteBitmap: Bitmap
    /**
     * Gates PageScrollListener: when false, reaching the list end requests nothing.
     */
    @Volatile
    private var hasMorePages: Boolean = false
    /**
     * Cache for getViewById; it refers to views of the current hierarchy and is emptied in
     * onDestroyView.
     */
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * Shared by both swipe directions and reused on every frame to avoid allocating a Paint while
     * drawing.
     */
    private val swipePaint = Paint()
    private var firstLoad = true

    /**
     * May be null. Every use goes through safe calls except bindAdapter, which catches the
     * resulting NullPointerException.
     */
    protected abstract val smartRecyclerView: SmartRecyclerView?

    protected abstract val swipeRefreshLayout: SwipeRefreshLayout?

    protected abstract val layoutId: Int

    /**
     * Called again at each use (bind, swipe, resume), so each call sees the adapter current at
     * that moment.
     */
    protected abstract fun getAdapter(): RecyclerView.Adapter<*>?

    protected abstract val emptyLayoutId: Int

    /**
     * In onResume, false together with a non-null adapter means rebind and restore scroll; any
     * other combination reloads page 1.
     */
    protected abstract fun isDataLoaded(): Boolean

    protected abstract fun isRefreshEnabled(): Boolean

    /**
     * Read once in onViewCreated; later changes take effect only when the view is created again.
     */
    protected abstract fun isSwipeToDeleteEnabled(): Boolean

    protected open val shouldShowDivider = true

    //region LIFECYCLE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires the fragment to be attached; `!!` throws if attachedContext is null this early.
        val context = this.attachedContext!!
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_delete_white_24px)
        // Canvas.drawBitmap needs a Bitmap. A BitmapDrawable already has one, and any other
        // drawable (a vector, for example) is drawn into a new ARGB_8888 bitmap at its intrinsic
        // size.
        if (drawable is BitmapDrawable) {
            this.deleteBitmap = drawable.bitmap
        } else {
            this.deleteBitmap = Bitmap.createBitmap(drawable!!.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(this.deleteBitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(this.layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        smartRecyclerView?.setEmptyView(emptyLayoutId)
        swipeRefreshLayout?.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary)
        this.swipeRefreshLayout?.setOnRefreshListener(this)
        this.swipeRefreshLayout?.isEnabled = this.isRefreshEnabled()
        // One layout manager is shared by the RecyclerView and PageScrollListener, so paging reads
        // the same item counts that are shown.
        val llm = NpaLinearLayoutManager(this.attachedContext, RecyclerView.VERTICAL, false)
        this.smartRecyclerView?.recyclerView?.layoutManager = llm
        this.endlessScrollListener = PageScrollListener(llm, this)
        // Not null here, since it was assigned on the line above.
        this.smartRecyclerView?.recyclerView?.addOnScrollListener(this.endlessScrollListener!!)
        if (this.shouldShowDivider)
            this.smartRecyclerView?.recyclerView?.addItemDecoration(DividerItemDecoration(this.smartRecyclerView?.context, llm.orientation))
        if (this.isSwipeToDeleteEnabled()) {
            var itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
                override fun isLongPressDragEnabled(): Boolean {
                    return false
                }

                override fun isItemViewSwipeEnabled(): Boolean {
                    return true
                }

                // Dragging is always off (0); swiping both ways is allowed only where the
                // subclass's isSwipeable says so, and it may receive RecyclerView.NO_POSITION (-1)
                // while the adapter is updating.
                override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                    val position = viewHolder.adapterPosition
                    return makeMovementFlags(
                        0,
                        if (isSwipeable(position)) ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT else 0
                    )
                }

                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    return false
                }

                // A fixed 25dp distance is converted to the fraction of the item width that
                // ItemTouchHelper expects.
                override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
                    // Example: at density 2.0, 25dp is 50px; for a 1000px-wide row the threshold
                    // is 50/1000 = 0.05 of the width. coerceAtLeast(1) keeps a row that has not
                    // been laid out (width 0) from dividing by zero.
                    return TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        25f,
                        resources.displayMetrics
                    ) / viewHolder.itemView.width.coerceAtLeast(1)
                }

                override fun onChildDraw(
                    c: Canvas,
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    dX: Float,
                    dY: Float,
                    actionState: Int,
                    isCurrentlyActive: Boolean
                ) {
                    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                        val itemView = viewHolder.itemView
                        val height = itemView.bottom.toFloat() - itemView.top
                        val iconSize24 = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            24f,
                            resources.displayMetrics
                        )
                        val iconSize20 = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            20f,
                            resources.displayMetrics
                        )
                        // Centers the 24dp icon vertically. Example: a 144px row with a 48px icon
                        // gives a 48px margin top and bottom.
                        val iconMargin = (height - iconSize24) / 2
                        var dest: RectF
                        // Positive dX is a swipe to the right: the background runs from the left
                        // edge to x = dX, and the icon sits 20dp inside the left edge.
                        if (dX > 0) {
                            swipePaint.color = Color.parseColor("#D32F2F")
                            val background = RectF(
                                itemView.left.toFloat(),
                                itemView.top.toFloat(),
                                dX,
                                itemView.bottom.toFloat()
                            )
                            c.drawRect(background, swipePaint)
                            dest = RectF(
                                itemView.left.toFloat() + iconSize20,
                                itemView.top.toFloat() + iconMargin,
                                itemView.left.toFloat() + iconSize24 + iconSize20,
                                itemView.bottom.toFloat() - iconMargin
                            )
                            c.drawBitmap(deleteBitmap, null, dest, swipePaint)
                        } else {
                            swipePaint.color = Color.parseColor("#D32F2F")
                            val background = RectF(
                                itemView.right.toFloat() + dX,
                                itemView.top.toFloat(),
                                itemView.right.toFloat(),
                                itemView.bottom.toFloat()
                            )
                            c.drawRect(background, swipePaint)
                            dest = RectF(
                                itemView.right.toFloat() - iconSize20 - iconSize24,
                                itemView.top.toFloat() + iconMargin,
                                itemView.right.toFloat() - iconSize20,
                                itemView.bottom.toFloat() - iconMargin
                            )
                            c.drawBitmap(deleteBitmap, null, dest, swipePaint)
                        }
                    }
                    // Called after the background so that the default ItemTouchHelper drawing
                    // moves the row by dX over the area just painted.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    val adapter = getAdapter()
                    // The subclass hook runs before the adapter is told about the position.
                    onItemSwiped(viewHolder.adapterPosition)
                    if (adapter is PositionListener)
                        (adapter as PositionListener).onPositionSelected(viewHolder.adapterPosition)
                }
            })
            itemTouchHelper.attachToRecyclerView(smartRecyclerView?.recyclerView)
        }
    }

    override fun onPause() {
        val smartRecyclerView = smartRecyclerView
        var layoutManager : RecyclerView.LayoutManager? = null
        val recyclerView = smartRecyclerView?.recyclerView
        if (smartRecyclerView != null && recyclerView != null)
            layoutManager = recyclerView.layoutManager
        val linearLayoutManager = if (layoutManager is LinearLayoutManager) layoutManager else null
        // Falls back to 0 when there is no recycler view or its manager is not a
        // LinearLayoutManager.
        scrollPosition = linearLayoutManager?.findFirstVisibleItemPosition() ?: 0
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // When an adapter exists and isDataLoaded() is false, the adapter is bound again and the
        // saved position restored; otherwise paging state is reset and page 1 is requested.
        if (getAdapter() != null && this.isDataLoaded().not()) {
            this.bindAdapter()
            this.smartRecyclerView?.recyclerView?.layoutManager?.scrollToPosition(scrollPosition)
        } else {
            this.resetScrollListener()
            // reload first page
            this.loadPage()
        }
        this.scrollPosition = 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the hierarchy just destroyed, so the next getViewById looks them
        // up again in the new view.
        this.clearViews()
    }

    //endregion

    override fun onRefresh() {
        // Resets the paging state before page 1 is loaded again, so endless scrolling counts pages
        // from the start.
        this.resetScrollListener()
        this.firstLoad = true
        this.loadPage()
    }

    /**
     * Defaults to 1; PageScrollListener passes the later page numbers.
     */
    abstract fun loadPage(page: Int = 1)

    open fun onItemSwiped(position: Int) {

    }

    protected abstract fun isSwipeable(position: Int): Boolean

    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {

    }

    protected fun bindAdapter() {
        try {
            // If smartRecyclerView is null, `!!` throws here and the catch below only logs it,
            // leaving nothing bound.
            smartRecyclerView!!.recyclerView.adapter = getAdapter()
            // The drag scrollbar gets an indicator only for adapters that implement
            // ScrollbarAdapter.
            if (getAdapter() is ScrollbarAdapter) {
                val scrollBar = getViewById(R.id.scrollBar) as DragScrollBar?
                if (scrollBar != null)
                    scrollBar.setIndicator(ScrollBarStyle(this.context), true)
            }
        } catch (e: NullPointerException) {
            Logger.logError(e)
        }

    }

    protected fun hasMorePages(): Boolean {
        synchronized(this.hasMorePages) {
            return this.hasMorePages
        }
    }

    fun getLoading(): Boolean {
        synchronized(this.loading) {
            return this.loading
        }
    }

    fun clearViews() {
        this.viewCache.clear()
    }

    protected fun getViewById(id: Int): View? {
        var v: View? = this.viewCache[id]
        // Null results are not cached, so a missing id is looked up again on each call, and null
        // is returned while the fragment has no view.
        if (v == null) {
            if (view != null) {
                v = view!!.findViewById(id)
                if (v != null)
                    this.viewCache[id] = v
            }
        }
        return v
    }

    protected fun resetScrollListener() {
        this.endlessScrollListener?.resetState()
    }

    override fun canScrollUp(): Boolean {
        // Direction -1 asks whether the list can scroll toward its top; false when there is no
        // recycler view.
        return this.smartRecyclerView?.recyclerView?.canScrollVertically(-1) ?: false
    }

    override fun stopLoading() {
        super.hideLoading()
        // Also stops the pull-to-refresh spinner, which onRefresh leaves running.
        this.swipeRefreshLayout?.isRefreshing = false
    }

    /**
     * Holds a strong reference to the fragment and turns "near the end of the list" into
     * loadPage(page) calls.
     */
    class PageScrollListener(llm: NpaLinearLayoutManager, private val fragment: BaseFragment2) : EndlessScrollListener(llm) {
        override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
            if (fragment.hasMorePages()) {
                // Marks loading before the request, so getLoading() reports true while the page is
                // fetched.
                fragment.setLoading(true)
                Logger.log("EndlessRecyclerViewScrollListener", "Request page: $page")
                fragment.loadPage(page)
            }
        }
    }

    /**
     * The value set here decides whether the next scroll to the end requests another page.
     */
    protected fun setHasMorePages(hasMorePages: Boolean) = synchronized(this.hasMorePages) {
        this.hasMorePages = hasMorePages
    }

    protected fun setLoading(loading: Boolean) = synchronized(this.loading) {
        this.loading = loading
    }
}
