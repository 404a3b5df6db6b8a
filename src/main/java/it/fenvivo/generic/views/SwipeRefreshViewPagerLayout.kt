/*
 * Pull-to-refresh container for a ViewPager that asks the current page's fragment whether it can
 * still scroll up; until setPager is called, the check returns false.
 */
package it.fenvivo.generic.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import unnamed.Scrollable

/**
 * The pager adapter is cast to FragmentStatePagerAdapter, so this layout
 * only works with pagers backed by a FragmentStatePagerAdapter.
 */
class SwipeRefreshViewPagerLayout(context: Context, set: AttributeSet) :
    SwipeRefreshLayout(context, set) {

    private var viewPager: ViewPager? = null
    private val viewCache = mutableMapOf<Int, View?>()

    fun setPager(pg: ViewPager) {
        viewPager = pg
    }

    /**
     * True blocks the refresh gesture. For currentItem 2, the answer comes from getItem(2) if it
     * implements Scrollable; any other page, or no pager or adapter, gives false.
     */
    override fun canChildScrollUp(): Boolean {
        return if (viewPager != null && viewPager!!.adapter != null) {

            val pos = viewPager!!.currentItem
            val frag = (viewPager!!.adapter as FragmentStatePagerAdapter).getItem(pos)
            (frag as? Scrollable)?.canScrollUp() ?: false

        } else false
    }
}
