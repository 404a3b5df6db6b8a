/*
 * Lets a listener watch every touch event passing down to its children without taking any of them.
 */
package it.fenvivo.generic.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

class MapInterceptorLayout(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    private val viewCache = mutableMapOf<Int, View?>()
    private var interceptListener: OnTouchListener? = null

    fun setOnInterceptedTouchEvent(listener: OnTouchListener) {
        interceptListener = listener
    }

    /**
     * The listener's result is ignored and false is always returned, so the gesture still reaches
     * the child.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        interceptListener?.onTouch(this, ev)

        return false
    }
}
