/*
 * Lets a listener watch each touch event offered to this layout for interception. The listener's
 * return value is ignored and false is always returned, so events keep flowing to the children.
 */
package it.fenvivo.generic.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

class TouchInterceptorLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var interceptedTouchListener: View.OnTouchListener? = null

    fun setOnInterceptedTouchEvent(listener: View.OnTouchListener) {
        this.interceptedTouchListener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        this.interceptedTouchListener?.onTouch(this, ev)

        return false
    }
}
