/*
 * Stacks children vertically and puts an inflated layout_separator between consecutive children
 * added through the single-argument addView.
 */
package it.fenvivo.generic.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import biz.zetesis.busfinderdroid.R

class LinearLayoutWithSeparator(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    private val viewCache = mutableMapOf<Int, View?>()

    init {
        orientation = VERTICAL
    }

    /**
     * Only this overload adds separators: adding three children gives child, separator, child,
     * separator, child, so childCount becomes five.
     */
    override fun addView(child: View?) {
        if (childCount > 0) {
            super.addView(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_separator,
                    parent as? ViewGroup,
                    false
                )
            )
        }

        super.addView(child)
    }
}
