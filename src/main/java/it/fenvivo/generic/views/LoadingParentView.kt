/*
 * Wraps content in layout_loading_parent_view so a progress overlay can be faded in and out above
 * it. The constructor adds the inflated layout as the first child. Every addView overload then
 * sends any later child, including those declared inside this view in XML, into content_container
 * instead. showProgress and hideProgress look up the progress frame through getCachedView and pass
 * it to DialogHelper.fadeView with true or false.
 */
package it.fenvivo.generic.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.IdRes
import biz.zetesis.busfinderdroid.R
import unnamed.DialogHelper
import unnamed.ViewIds

/**
 * Parent view that provides a way to
 * display a loading progress over its content
 */
open class LoadingParentView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    private val viewCache = mutableMapOf<Int, View?>()

    lateinit var v: View


    init {
        inflateLayout(context, attrs)
    }

    /**
     * Runs from init while childCount is zero, which is what lets addView attach the layout to
     * this frame itself rather than to content_container.
     */
    fun inflateLayout(ctx: Context, attrs: AttributeSet?) {
        v =
            LayoutInflater.from(ctx).inflate(R.layout.layout_loading_parent_view, this, false)

        // Assign the container id to the new view
        v.id = id

        addView(v)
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

    fun showProgress() {
        DialogHelper.fadeView(getCachedView(ViewIds.progress) as FrameLayout, true, context)
    }

    fun hideProgress() {
        DialogHelper.fadeView(getCachedView(ViewIds.progress) as FrameLayout, false, context)
    }

    /**
     * Each overload tests childCount: the first child joins this frame, and later ones go into
     * content_container, which must exist in the inflated layout or the cast fails.
     */
    override fun addView(child: View?) = if (childCount == 0) super.addView(child)
    else (getCachedView(ViewIds.content_container) as FrameLayout).addView(child)

    override fun addView(child: View?, index: Int) = if (childCount == 0) super.addView(child, index)
    else (getCachedView(ViewIds.content_container) as FrameLayout).addView(child, index)

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) =
        if (childCount == 0) super.addView(child, index, params)
        else (getCachedView(ViewIds.content_container) as FrameLayout).addView(child, index, params)

    override fun addView(child: View?, params: ViewGroup.LayoutParams?) =
        if (childCount == 0) super.addView(child, params)
        else (getCachedView(ViewIds.content_container) as FrameLayout).addView(child, params)

    override fun addView(child: View?, width: Int, height: Int) = if (childCount == 0)
        super.addView(child, width, height)
    else (getCachedView(ViewIds.content_container) as FrameLayout).addView(child, width, height)
}
