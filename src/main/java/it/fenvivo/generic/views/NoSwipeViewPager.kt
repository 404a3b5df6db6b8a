/*
 * View pager that neither intercepts nor handles touches, so users cannot swipe between pages;
 * pages change only through code such as setCurrentItem.
 */
package it.fenvivo.generic.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

class NoSwipeViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    private val viewCache = mutableMapOf<Int, View?>()

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = false

    override fun onTouchEvent(event: MotionEvent): Boolean = false
}
