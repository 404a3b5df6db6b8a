/*
 * Swipe-to-refresh layout whose vertical scroll check is taken from its first child that is a
 * ViewGroup.
 */
package it.fenvivo.generic.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class NestedSwipeRefreshLayout(context : Context, attrs : AttributeSet) :
    SwipeRefreshLayout(context, attrs) {

    private val viewCache = mutableMapOf<Int, View?>()
    var pointerId = MotionEvent.INVALID_POINTER_ID

    /**
     * Scans children in order and stops at the first ViewGroup; if none is one, the last child
     * scanned answers.
     */
    override fun canScrollVertically(direction: Int): Boolean {
        lateinit var child : View

        for (i in 0 until childCount) {
            child = getChildAt(i)

            if (child is ViewGroup) break
        }

        return child.canScrollVertically(direction)
    }
}
