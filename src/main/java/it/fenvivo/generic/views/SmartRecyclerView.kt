/*
 * Wraps a CustomRecyclerView from layout_smart_recyclerview, adding an optional floating drag
 * scrollbar and an optional empty view. Both constructors run initView, which inflates the layout,
 * keeps the recycler in recyclerView and reads the show_scrollbar attribute. setEmptyView later
 * inflates a layout, adds it to this frame and hands it to the recycler. Vertical scroll checks
 * are answered by the recycler, so a parent asking this frame gets the list's answer.
 */
package it.fenvivo.generic.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.annotation.IdRes
import androidx.viewpager2.widget.ViewPager2
import biz.zetesis.busfinderdroid.R
import com.turingtechnologies.materialscrollbar.DragScrollBar
import unnamed.ResourceIds
import unnamed.ViewIds

class SmartRecyclerView : FrameLayout {

    private var emptyView: View? = null
    lateinit var recyclerView : CustomRecyclerView
        private set
    /**
     * Scaled touch slop in pixels for this device, read once in initView.
     */
    private var touchSlop: Int = 0
    private val viewCache = mutableMapOf<Int, View?>()


    constructor(context: Context) : super(context) {
        initView(null)
    }

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        initView(attrs)
    }

    // Nearest ViewPager2 among the ancestors, if any
    private val parentViewPager: ViewPager2?
        get() {
            var view: View? = parent as? View
            while (view != null && view !is ViewPager2) {
                view = view.parent as? View
            }
            return view as? ViewPager2
        }

    /**
     * With null attrs, as from the one-argument constructor, no attributes are set, so hasValue is
     * false and no scrollbar is added.
     */
    fun initView(attrs: AttributeSet?) {
        this.touchSlop = ViewConfiguration.get(context).scaledTouchSlop

        addView(LayoutInflater.from(context).inflate(R.layout.layout_smart_recyclerview, this, false))

        recyclerView = getCachedView(ViewIds.recyclerview) as CustomRecyclerView

        val ta = context.obtainStyledAttributes(attrs, R.styleable.SmartRecyclerView, 0, 0)

        // show_scrollbar enables the floating scrollbar; it is inflated and attached to the
        // recycler only when that boolean is true.
        if (ta.hasValue(R.styleable.SmartRecyclerView_show_scrollbar) && ta.getBoolean(R.styleable.SmartRecyclerView_show_scrollbar, false)) {
            val floatingScrollBar = LayoutInflater.from(context).inflate(R.layout.layout_material_scrollbar, this, false)
            // Width wraps and height fills the container, and ALIGN_PARENT_END pins the bar to the
            // end edge of the RelativeLayout.
            floatingScrollBar.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_END)
            }
            (getCachedView(ViewIds.scrollbar_container) as RelativeLayout).addView(floatingScrollBar)
            (getCachedView(ViewIds.drag_scrollbar) as DragScrollBar).A(recyclerView)
        }

        // The TypedArray must be recycled after reading, so every value is read before this line.
        ta.recycle()
    }

    private fun getCachedView(@IdRes idRes: Int): View? {
        var view = viewCache[idRes]

        if (view == null) {
            view = findViewById(idRes)

            if (view != null) {
                viewCache[idRes] = view
            }
        }

        return view
    }

    fun setEmptyView(viewId: Int) {
        // viewId is a layout resource; zero leaves emptyView null and adds nothing. Inflating with
        // a null root drops the layout's own root params, so the view gets this frame's defaults
        // when added.
        this.emptyView = if (viewId != 0) LayoutInflater.from(context).inflate(viewId, null) else null

        emptyView?.also { emptyView ->
            emptyView.visibility = GONE
            addView(emptyView)
            recyclerView.setEmptyView(emptyView)
        }
    }

    override fun canScrollVertically(direction: Int): Boolean {
        return recyclerView.canScrollVertically(direction)
    }

    private fun getChild() : View? {
        return if(childCount > 0) getChildAt(0) else null
    }
}
