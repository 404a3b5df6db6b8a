/*
 * Shows one line's vehicle row. The constructor inflates layout_line_vehicle as the only child.
 * The setters then reach into that layout through getCachedView to change the bus icon, tint the
 * line container's background and set the formatted route name. Once construction is done, the
 * setters can be called in any order and any number of times.
 */
package it.fenvivo.generic.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import biz.zetesis.busfinderdroid.R
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.content.ContextCompat
import unnamed.RouteNameFormatter
import unnamed.ViewIds

class LineVehicleView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    /**
     * Maps view ids to views found under this layout; only non-null lookups are stored.
     */
    private val viewCache = mutableMapOf<Int, View?>()


    init {
        addView(
            LayoutInflater.from(context).inflate(
                R.layout.layout_line_vehicle,
                this,
                false
            )
        )
    }

    /**
     * Looks the id up in viewCache first and falls back to findViewById. A miss is not cached, so
     * a missing id is searched again on every call.
     */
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

    fun setBusIcon(@DrawableRes icon: Int) = (getCachedView(ViewIds.bus_icon) as AppCompatImageView)

        .setImageDrawable(
            ContextCompat.getDrawable(
                context,
                icon
            )
        )

    fun applyBackgroundTint(color: Int, mode: BlendModeCompat) =
        (getCachedView(ViewIds.line_container) as ConstraintLayout)
            .background
            .setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, mode))

    fun setRouteNames(routeShortName: String?, routeLongName: String?) {
        (getCachedView(ViewIds.route_name) as AppCompatTextView).text =
            RouteNameFormatter.formatShortRouteName(
                context, routeShortName, routeLongName
            )
    }
}
